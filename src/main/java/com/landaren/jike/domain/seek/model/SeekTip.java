/*
 * Wrapper for hint tags; getSeekTip unwraps it and emits only the list.
 */
package com.landaren.jike.domain.seek.model;

import java.util.List;

public class SeekTip {
    public List<Tag> list;
}

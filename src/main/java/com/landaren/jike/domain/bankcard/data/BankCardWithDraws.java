/*
 * Response body that pairs the withdrawal card list with its update time.
 */
package com.landaren.jike.domain.bankcard.data;

import java.util.List;

public class BankCardWithDraws {
    public List<BankCardWithDraw> list;
    public long updatedAt;
}

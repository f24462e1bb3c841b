/*
 * Response body that pairs the full bank card list with its update time.
 */
package com.landaren.jike.domain.bankcard.data;

import java.util.List;

public class BankCards {
    public List<BankCard> list;
    public long updatedAt;
}

package com.landaren.jike.domain.pay.data;

/**
 * One wallet transaction: id is the transaction number; type 2 withdrawal, 3 refund, 4 task,
 * 5 transfer; status 1 in progress, 3 closed; income 1 when money came in; amount in cents.
 */
public class Transaction {
    private String id;
    private String title;
    private String img;
    private int amount;
    private long createdAt;
    private int income;
    private int status;
    private int type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getAmount() {
        return amount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getIncome() {
        return income;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}

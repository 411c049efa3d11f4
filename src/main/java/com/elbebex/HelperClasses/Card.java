/*
 * Holds one saved payment card as six string fields, each with a getter and a setter.
 * PaymentFragment fills them from one card_list DATA entry and reads card_id and card_number back
 * when it sends card_delete.
 */
package com.elbebex.HelperClasses;

/**
 * A saved payment card as card_list returns it.
 */
public class Card {
    /**
     * The card's id from card_list, which PaymentFragment sends to card_delete together with the
     * card number.
     */
    private String card_id;
    private String card_number;
    private String exp_month;
    private String exp_year;
    private String cvc;
    private String card_type;

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getExp_month() {
        return exp_month;
    }

    public void setExp_month(String exp_month) {
        this.exp_month = exp_month;
    }

    public String getExp_year() {
        return exp_year;
    }

    public void setExp_year(String exp_year) {
        this.exp_year = exp_year;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }
}

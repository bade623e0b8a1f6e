package cn.m4399.recharge.model;

/**
 * A card type offered on the multi-card pages.
 */
public class PayCard {
    public int dId;
    public String shortName;

    /**
     * Nothing is checked, and a null shortName is stored as given.
     */
    public PayCard(int dId, String shortName) {
        this.dId = dId;
        this.shortName = shortName;
    }
}

package cn.m4399.recharge.model;

/**
 * The game currency: its name and how many of it one yuan buys.
 */
public class PayCurrency {
    private String name;
    /**
     * SubjectAssembler multiplies the amount in yuan by this value: 10 yuan at rate 10 shows 100.
     */
    private int rate;

    public PayCurrency(String name, int rate) {
        this.name = name;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public int getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return new StringBuilder("PayCurrency: [").append(name).append(", ").append(rate)
                .append("]").toString();
    }
}

package cn.m4399.recharge.model;

/**
 * Errors of the payment module.
 */
public class PayException extends Exception {
    /**
     * Exceptions are Serializable, and a fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public PayException(String msg) {
        super(msg);
    }

    /**
     * A factory can not build the page asked for.
     */
    public static class FragmentCreationExcepiton extends PayException {
        private static final long serialVersionUID = 1L;

        public FragmentCreationExcepiton(String msg) {
            super(msg);
        }
    }
}

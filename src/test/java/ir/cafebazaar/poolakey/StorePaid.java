package ir.cafebazaar.poolakey;

/** Test code's switch for the billing stand-in: while on, its store sells instead of failing. */
public final class StorePaid {
    private StorePaid() {}

    public static void set(boolean paid) { Payment.paid = paid; }
}

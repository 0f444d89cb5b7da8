package me.pinv.pin.provider;

/**
 * State of one provider transaction, meant to be held per thread by PinProvider (its
 * mTransactionHolder ThreadLocal, which nothing sets yet). It holds no data so far: applyBatch
 * opens and closes the database transaction itself.
 */
public class PinTransaction {
}

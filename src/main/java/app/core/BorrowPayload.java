package app.core;

/** A borrowed bike as read from a borrow QR: what BikeHelper.saveBorrowPayload stores for the guest. */
public final class BorrowPayload {
    public String mac;
    public String authToken;
    public String authPin;
    public long expiresAt;
    public long issuedAt;
}

package app.core;

/**
 * What an owner hands to a borrower of the bike (BleManager.createBorrowToken).
 */
public final class BorrowInfo {
    public int version;
    public String type;
    public String mac;
    public String deviceName;
    public String firmwareType;
    public String pin;
    public String authToken;
    public long createdAt;
    public long expiresAt;
    public String nonce;
    public String permissions;
    public String note;
}

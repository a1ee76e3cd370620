package com.du.dtc.bike.borrow;

/** What the owner's borrow QR is built from: the bike, the owner's PIN, the order time, the duration option and the borrower's PIN. */
public final class BorrowQrPayload {
    public final String deviceId;
    public final String masterPin;
    public final String orderTimeIso;
    public final String durationOption;
    public final String borrowerPin;
    public final long issuedAt;

    public BorrowQrPayload(String deviceId, String masterPin, String orderTimeIso, String durationOption,
                           String borrowerPin, long issuedAt) {
        this.deviceId = deviceId;
        this.masterPin = masterPin;
        this.orderTimeIso = orderTimeIso;
        this.durationOption = durationOption;
        this.borrowerPin = borrowerPin;
        this.issuedAt = issuedAt;
    }
}

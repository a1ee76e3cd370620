package com.du.dtc.bike.model;

import app.core.FirmwareType;

/**
 * Ignition lock state read from the lock-status characteristic. Byte 0: 0x00 or '0' locked
 * (ignition off), 0x01 or '1' unlocked. Byte 1 (not sent by legacy firmware): bit0 armed,
 * bit1 limited mode.
 * The bike's real lock-status layout is not in this repository: this one is made up, and the stand-in bike
 * (stubs/robolectric) speaks it.
 */
public abstract class LockStatus {
    public static final Companion Companion = new Companion();

    public final boolean armed;
    public final boolean limited;

    LockStatus(boolean armed, boolean limited) {
        this.armed = armed;
        this.limited = limited;
    }

    public abstract boolean isLocked();

    public boolean isArmed() {
        return armed;
    }

    /** The phone may read but not control the bike. */
    public boolean isLimitedMode() {
        return limited;
    }

    public static final class Locked extends LockStatus {
        public Locked(boolean armed, boolean limited) {
            super(armed, limited);
        }

        @Override
        public boolean isLocked() {
            return true;
        }
    }

    public static final class Unlocked extends LockStatus {
        public Unlocked(boolean armed, boolean limited) {
            super(armed, limited);
        }

        @Override
        public boolean isLocked() {
            return false;
        }
    }

    /** A value that could not be read or understood; raw holds its hex form. */
    public static final class Unknown extends LockStatus {
        public final String raw;

        public Unknown(String raw) {
            super(false, false);
            this.raw = raw;
        }

        @Override
        public boolean isLocked() {
            return false;
        }
    }

    public static final class Companion {
        Companion() {}

        public LockStatus fromBytes(byte[] bytes, FirmwareType firmware, String mode) {
            boolean readOnly = "READ_ONLY_V2".equals(mode);
            if (bytes == null || bytes.length == 0) return new Unknown("");
            int flags = bytes.length >= 2 && firmware != FirmwareType.FW_LEGACY ? bytes[1] & 0xFF : 0;
            boolean armed = (flags & 0x01) != 0;
            boolean limited = readOnly || (flags & 0x02) != 0;
            switch (bytes[0]) {
                case 0x00:
                case '0':
                    return new Locked(armed, limited);
                case 0x01:
                case '1':
                    return new Unlocked(armed, limited);
                default:
                    return new Unknown(BikeStateKt.toHexString(bytes));
            }
        }
    }
}

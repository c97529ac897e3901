package com.pritatia.game.util;

import android.os.Build;
import android.telephony.SignalStrength;

public class MySignalStrength {
    private SignalStrength signalStrength;

    public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    public static final int SIGNAL_STRENGTH_POOR = 1;
    public static final int SIGNAL_STRENGTH_MODERATE = 2;
    public static final int SIGNAL_STRENGTH_GOOD = 3;
    public static final int SIGNAL_STRENGTH_GREAT = 4;

    // Invalid until read, so an unreadable layout gives LTE level 0 and the GSM fallback
    private int mLteRsrp = Integer.MAX_VALUE;
    private int mLteRssnr = Integer.MAX_VALUE;
    private int mLteSignalStrength = 99;

    public MySignalStrength(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
        String str = signalStrength.toString();
        // LTE values are read from fixed positions of the toString() output, a layout that holds
        // only before Android 10
        String[] parts = str.split(" ");
        try
        {
            mLteRsrp = Integer.parseInt(parts[9]);
            this.mLteSignalStrength = Integer.parseInt(parts[8]);
            mLteRssnr = mLteRsrp;
            mLteRssnr = Integer.parseInt(parts[11].split(",")[0]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int getLevel()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return this.signalStrength.getLevel();
        }
        int level;
        if(this.signalStrength.isGsm())
        {
            level = this.getLteLevel();
            if(level == 0)
            {
                level = this.getGsmLevel();
            }
        }
        else
        {
            level = this.getCdmaLevel();
            int evdoLevel = this.getEvdoLevel();
            if(evdoLevel != 0 && (level == 0 || level >= evdoLevel))
            {
                level = evdoLevel;
            }
        }
        return level;
    }

    private int getLteLevel()
    {
        byte invalidLevel = -1;
        int rsrpLevel;
        if(this.mLteRsrp <= -44) {
            if(this.mLteRsrp >= -85) {
                rsrpLevel = 4;
            } else if(this.mLteRsrp >= -95) {
                rsrpLevel = 3;
            } else if(this.mLteRsrp >= -105) {
                rsrpLevel = 2;
            } else if(this.mLteRsrp >= -115) {
                rsrpLevel = 1;
            } else if(this.mLteRsrp >= -140) {
                rsrpLevel = 0;
            } else {
                rsrpLevel = invalidLevel;
            }
        } else {
            rsrpLevel = invalidLevel;
        }

        int rssnrLevel;
        if(this.mLteRssnr <= 300) {
            if(this.mLteRssnr >= 130) {
                rssnrLevel = 4;
            } else if(this.mLteRssnr >= 45) {
                rssnrLevel = 3;
            } else if(this.mLteRssnr >= 10) {
                rssnrLevel = 2;
            } else if(this.mLteRssnr >= -30) {
                rssnrLevel = 1;
            } else if(this.mLteRssnr >= -200) {
                rssnrLevel = 0;
            } else {
                rssnrLevel = invalidLevel;
            }
        } else {
            rssnrLevel = invalidLevel;
        }

        byte level;
        if(rssnrLevel != -1 && rsrpLevel != -1) {
            if(rsrpLevel >= rssnrLevel) {
                rsrpLevel = rssnrLevel;
            }
            level = (byte)rsrpLevel;
        } else if(rssnrLevel != -1) {
            rsrpLevel = rssnrLevel;
            level = (byte)rsrpLevel;
        } else if(rsrpLevel != -1) {
            level = (byte)rsrpLevel;
        } else if(this.mLteSignalStrength <= 63) {
            if(this.mLteSignalStrength >= 12) {
                level = 4;
            } else if(this.mLteSignalStrength >= 8) {
                level = 3;
            } else if(this.mLteSignalStrength >= 5) {
                level = 2;
            } else if(this.mLteSignalStrength >= 0) {
                level = 1;
            } else {
                level = 0;
            }
        } else {
            level = 0;
        }


        return level;
    }

    private int getGsmLevel() {
        int gsmSignalStrength = this.signalStrength.getGsmSignalStrength();
        byte level;
        if(gsmSignalStrength > 2 && gsmSignalStrength != 99) {
            if(gsmSignalStrength >= 12) {
                level = 4;
            } else if(gsmSignalStrength >= 8) {
                level = 3;
            } else if(gsmSignalStrength >= 5) {
                level = 2;
            } else {
                level = 1;
            }
        } else {
            level = 0;
        }

        return level;
    }

    private int getCdmaLevel() {
        int cdmaDbm = this.signalStrength.getCdmaDbm();
        int cdmaEcio = this.signalStrength.getCdmaEcio();
        byte dbmLevel;
        if(cdmaDbm >= -75) {
            dbmLevel = 4;
        } else if(cdmaDbm >= -85) {
            dbmLevel = 3;
        } else if(cdmaDbm >= -95) {
            dbmLevel = 2;
        } else if(cdmaDbm >= -100) {
            dbmLevel = 1;
        } else {
            dbmLevel = 0;
        }

        byte ecioLevel;
        if(cdmaEcio >= -90) {
            ecioLevel = 4;
        } else if(cdmaEcio >= -110) {
            ecioLevel = 3;
        } else if(cdmaEcio >= -130) {
            ecioLevel = 2;
        } else if(cdmaEcio >= -150) {
            ecioLevel = 1;
        } else {
            ecioLevel = 0;
        }

        if(dbmLevel < ecioLevel) {
            ecioLevel = dbmLevel;
        }

        return ecioLevel;
    }

    public int getEvdoLevel() {
        int evdoDbm = this.signalStrength.getEvdoDbm();
        int evdoSnr = this.signalStrength.getEvdoSnr();
        byte dbmLevel;
        if(evdoDbm >= -65) {
            dbmLevel = 4;
        } else if(evdoDbm >= -75) {
            dbmLevel = 3;
        } else if(evdoDbm >= -90) {
            dbmLevel = 2;
        } else if(evdoDbm >= -105) {
            dbmLevel = 1;
        } else {
            dbmLevel = 0;
        }

        byte snrLevel;
        if(evdoSnr >= 7) {
            snrLevel = 4;
        } else if(evdoSnr >= 5) {
            snrLevel = 3;
        } else if(evdoSnr >= 3) {
            snrLevel = 2;
        } else if(evdoSnr >= 1) {
            snrLevel = 1;
        } else {
            snrLevel = 0;
        }

        if(dbmLevel >= snrLevel) {
            dbmLevel = snrLevel;
        }

        return dbmLevel;
    }
}

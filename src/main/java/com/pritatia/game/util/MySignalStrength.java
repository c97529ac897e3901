/*
 * Turns an Android SignalStrength into a level from 0 to 4. From Android 10 on, getLevel returns
 * the platform level. Before that, GSM-type networks try LTE first and fall back to GSM, and other
 * networks take the weaker known level of CDMA and EVDO. The constructor must parse the LTE fields
 * first, because getLteLevel reads only those fields. Each metric is mapped through descending
 * thresholds, and a pair of metrics is combined by keeping the lower level.
 */
package com.pritatia.game.util;

import android.os.Build;
import android.telephony.SignalStrength;

public class MySignalStrength {
    private SignalStrength signalStrength;

    /**
     * A smaller value means a weaker signal, and the combining code keeps the lower of two levels.
     */
    public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    public static final int SIGNAL_STRENGTH_POOR = 1;
    public static final int SIGNAL_STRENGTH_MODERATE = 2;
    public static final int SIGNAL_STRENGTH_GOOD = 3;
    public static final int SIGNAL_STRENGTH_GREAT = 4;

    // Invalid until read, so an unreadable layout gives LTE level 0 and the GSM fallback
    private int mLteRsrp = Integer.MAX_VALUE;
    private int mLteRssnr = Integer.MAX_VALUE;
    /**
     * 99 is above the 63 limit used in getLteLevel, so an unparsed value falls through to level 0.
     */
    private int mLteSignalStrength = 99;

    public MySignalStrength(SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
        String str = signalStrength.toString();
        // LTE values are read from fixed positions of the toString() output, a layout that holds
        // only before Android 10
        String[] parts = str.split(" ");
        try
        {
            // Index 9 is read as RSRP and index 8 as LTE signal strength; if a later index or
            // parse fails, fields already set keep their parsed values.
            mLteRsrp = Integer.parseInt(parts[9]);
            this.mLteSignalStrength = Integer.parseInt(parts[8]);
            // RSSNR first takes the RSRP value, so if parsing index 11 fails it holds that number
            // rather than MAX_VALUE.
            mLteRssnr = mLteRsrp;
            // Only the text before the first comma of index 11 is parsed.
            mLteRssnr = Integer.parseInt(parts[11].split(",")[0]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int getLevel()
    {
        // On Android 10 and later the parsed LTE fields are never used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return this.signalStrength.getLevel();
        }
        int level;
        // GSM is consulted only when the LTE level comes out as 0.
        if(this.signalStrength.isGsm())
        {
            level = this.getLteLevel();
            if(level == SIGNAL_STRENGTH_NONE_OR_UNKNOWN)
            {
                level = this.getGsmLevel();
            }
        }
        else
        {
            level = this.getCdmaLevel();
            int evdoLevel = this.getEvdoLevel();
            // EVDO replaces CDMA when EVDO is known and CDMA is unknown or not weaker: CDMA 3 with
            // EVDO 2 gives 2, CDMA 0 with EVDO 2 gives 2, and CDMA 1 with EVDO 2 keeps 1.
            if(evdoLevel != SIGNAL_STRENGTH_NONE_OR_UNKNOWN && (level == SIGNAL_STRENGTH_NONE_OR_UNKNOWN || level >= evdoLevel))
            {
                level = evdoLevel;
            }
        }
        return level;
    }

    private int getLteLevel()
    {
        // -1 marks an out-of-range metric, kept apart from level 0, which is a valid weak reading.
        int invalidLevel = -1;
        int rsrpLevel;
        // RSRP counts only from -140 to -44; for example -100 fails >= -95 and passes >= -105,
        // giving MODERATE. The MAX_VALUE default lies above -44 and is treated as invalid.
        if(this.mLteRsrp <= -44) {
            if(this.mLteRsrp >= -85) {
                rsrpLevel = SIGNAL_STRENGTH_GREAT;
            } else if(this.mLteRsrp >= -95) {
                rsrpLevel = SIGNAL_STRENGTH_GOOD;
            } else if(this.mLteRsrp >= -105) {
                rsrpLevel = SIGNAL_STRENGTH_MODERATE;
            } else if(this.mLteRsrp >= -115) {
                rsrpLevel = SIGNAL_STRENGTH_POOR;
            } else if(this.mLteRsrp >= -140) {
                rsrpLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else {
                rsrpLevel = invalidLevel;
            }
        } else {
            rsrpLevel = invalidLevel;
        }

        int rssnrLevel;
        // RSSNR counts only from -200 to 300; for example 50 passes >= 45, giving GOOD.
        if(this.mLteRssnr <= 300) {
            if(this.mLteRssnr >= 130) {
                rssnrLevel = SIGNAL_STRENGTH_GREAT;
            } else if(this.mLteRssnr >= 45) {
                rssnrLevel = SIGNAL_STRENGTH_GOOD;
            } else if(this.mLteRssnr >= 10) {
                rssnrLevel = SIGNAL_STRENGTH_MODERATE;
            } else if(this.mLteRssnr >= -30) {
                rssnrLevel = SIGNAL_STRENGTH_POOR;
            } else if(this.mLteRssnr >= -200) {
                rssnrLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else {
                rssnrLevel = invalidLevel;
            }
        } else {
            rssnrLevel = invalidLevel;
        }

        int level;
        // With both valid the lower level wins, so RSRP 4 with RSSNR 2 gives 2; with only one
        // valid, that one is used; with neither, the raw signal strength decides.
        if(rssnrLevel != -1 && rsrpLevel != -1) {
            if(rsrpLevel >= rssnrLevel) {
                rsrpLevel = rssnrLevel;
            }
            level = rsrpLevel;
        } else if(rssnrLevel != -1) {
            rsrpLevel = rssnrLevel;
            level = rsrpLevel;
        } else if(rsrpLevel != -1) {
            level = rsrpLevel;
        } else if(this.mLteSignalStrength <= 63) {
            // For example, a signal strength of 10 passes >= 8 and gives GOOD.
            if(this.mLteSignalStrength >= 12) {
                level = SIGNAL_STRENGTH_GREAT;
            } else if(this.mLteSignalStrength >= 8) {
                level = SIGNAL_STRENGTH_GOOD;
            } else if(this.mLteSignalStrength >= 5) {
                level = SIGNAL_STRENGTH_MODERATE;
            } else if(this.mLteSignalStrength >= 0) {
                level = SIGNAL_STRENGTH_POOR;
            } else {
                level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            }
        } else {
            level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }


        return level;
    }

    private int getGsmLevel() {
        int gsmSignalStrength = this.signalStrength.getGsmSignalStrength();
        int level;
        // Values 0 to 2 and 99 give 0; for example 10 gives GOOD and 4 gives POOR.
        if(gsmSignalStrength > 2 && gsmSignalStrength != 99) {
            if(gsmSignalStrength >= 12) {
                level = SIGNAL_STRENGTH_GREAT;
            } else if(gsmSignalStrength >= 8) {
                level = SIGNAL_STRENGTH_GOOD;
            } else if(gsmSignalStrength >= 5) {
                level = SIGNAL_STRENGTH_MODERATE;
            } else {
                level = SIGNAL_STRENGTH_POOR;
            }
        } else {
            level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }

        return level;
    }

    private int getCdmaLevel() {
        int cdmaDbm = this.signalStrength.getCdmaDbm();
        int cdmaEcio = this.signalStrength.getCdmaEcio();
        int dbmLevel;
        // For example -90 dBm passes >= -95 and gives MODERATE, and Ec/Io -120 passes >= -130 and
        // also gives MODERATE.
        if(cdmaDbm >= -75) {
            dbmLevel = SIGNAL_STRENGTH_GREAT;
        } else if(cdmaDbm >= -85) {
            dbmLevel = SIGNAL_STRENGTH_GOOD;
        } else if(cdmaDbm >= -95) {
            dbmLevel = SIGNAL_STRENGTH_MODERATE;
        } else if(cdmaDbm >= -100) {
            dbmLevel = SIGNAL_STRENGTH_POOR;
        } else {
            dbmLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }

        int ecioLevel;
        if(cdmaEcio >= -90) {
            ecioLevel = SIGNAL_STRENGTH_GREAT;
        } else if(cdmaEcio >= -110) {
            ecioLevel = SIGNAL_STRENGTH_GOOD;
        } else if(cdmaEcio >= -130) {
            ecioLevel = SIGNAL_STRENGTH_MODERATE;
        } else if(cdmaEcio >= -150) {
            ecioLevel = SIGNAL_STRENGTH_POOR;
        } else {
            ecioLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }

        // The weaker of the dBm and Ec/Io levels is returned.
        if(dbmLevel < ecioLevel) {
            ecioLevel = dbmLevel;
        }

        return ecioLevel;
    }

    /**
     * Returns the weaker of the EVDO dBm and SNR levels; for example -80 dBm gives MODERATE (2)
     * and SNR 6 gives GOOD (3), so the result is 2.
     */
    public int getEvdoLevel() {
        int evdoDbm = this.signalStrength.getEvdoDbm();
        int evdoSnr = this.signalStrength.getEvdoSnr();
        int dbmLevel;
        if(evdoDbm >= -65) {
            dbmLevel = SIGNAL_STRENGTH_GREAT;
        } else if(evdoDbm >= -75) {
            dbmLevel = SIGNAL_STRENGTH_GOOD;
        } else if(evdoDbm >= -90) {
            dbmLevel = SIGNAL_STRENGTH_MODERATE;
        } else if(evdoDbm >= -105) {
            dbmLevel = SIGNAL_STRENGTH_POOR;
        } else {
            dbmLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }

        int snrLevel;
        if(evdoSnr >= 7) {
            snrLevel = SIGNAL_STRENGTH_GREAT;
        } else if(evdoSnr >= 5) {
            snrLevel = SIGNAL_STRENGTH_GOOD;
        } else if(evdoSnr >= 3) {
            snrLevel = SIGNAL_STRENGTH_MODERATE;
        } else if(evdoSnr >= 1) {
            snrLevel = SIGNAL_STRENGTH_POOR;
        } else {
            snrLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }

        if(dbmLevel >= snrLevel) {
            dbmLevel = snrLevel;
        }

        return dbmLevel;
    }
}

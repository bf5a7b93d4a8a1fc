/*
 * Holds one cell tower reading as six ints, filled from a GSM, LTE or WCDMA CellInfo by the
 * matching constructor, or left all zero by the empty one. Each constructor copies the tower's
 * cell id, area code, country and network codes from its CellIdentity and the signal in dBm from
 * its CellSignalStrength, then tags the record with a networkType code. Equality and hashing cover
 * all six fields, so two readings of the same tower whose signal differs are not equal.
 */
package com.nornera.android.location.visits;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

/**
 * POJO to save mobile network information
 */
public class MobileNetworkInfo
{

  private int networkType;
  private int cellId;
  private int areaCode;
  private int signalStrength;
  /**
   * Set from each CellIdentity's getMcc().
   */
  private int mnn;
  private int mnc;

  /**
   * Empty constructor with no parameters.
   */
  public MobileNetworkInfo()
  {

  }

  /**
   * GSM network constructor
   *
   * @param cellInfoGsm for GSM networks
   */
  public MobileNetworkInfo(CellInfoGsm cellInfoGsm)
  {

    CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
    CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
    // networkType codes used here are 1 for GSM, 2 for LTE and 3 for WCDMA; the empty constructor
    // leaves 0.
    this.networkType = 1;
    this.cellId = cellIdentityGsm.getCid();
    this.areaCode = cellIdentityGsm.getLac();
    this.signalStrength = cellSignalStrengthGsm.getDbm();
    this.mnn = cellIdentityGsm.getMcc();
    this.mnc = cellIdentityGsm.getMnc();

  }


  /**
   * LTE network constructor
   *
   * @param cellInfoLte for LTE networks
   */
  public MobileNetworkInfo(CellInfoLte cellInfoLte)
  {

    CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
    CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
    this.networkType = 2;
    // LTE supplies the cell identity via getCi and the tracking area code via getTac in place of
    // the cid and lac used for GSM and WCDMA.
    this.cellId = cellIdentityLte.getCi();
    this.areaCode = cellIdentityLte.getTac();
    this.signalStrength = cellSignalStrengthLte.getDbm();
    this.mnn = cellIdentityLte.getMcc();
    this.mnc = cellIdentityLte.getMnc();

  }

  /**
   * WCDMA network constructor
   *
   * @param cellInfoWcdma for WCDMA networks
   */
  public MobileNetworkInfo(CellInfoWcdma cellInfoWcdma)
  {

    CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
    CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
    this.networkType = 3;
    this.cellId = cellIdentityWcdma.getCid();
    this.areaCode = cellIdentityWcdma.getLac();
    this.signalStrength = cellSignalStrengthWcdma.getDbm();
    this.mnn = cellIdentityWcdma.getMcc();
    this.mnc = cellIdentityWcdma.getMnc();

  }

  public int getNetworkType() {

    return networkType;

  }

  public int getCellId()
  {
    return cellId;
  }

  public int getAreaCode()
  {
    return areaCode;
  }

  public int getSignalStrength()
  {
    return signalStrength;
  }

  public int getMnn()
  {
    return mnn;
  }

  public int getMnc()
  {
    return mnc;
  }

  public boolean equals(Object o)
  {

    boolean result = false;

    if (this == o)
    {
      result = true;
    }
    else if (o != null && getClass() == o.getClass())
    {

      MobileNetworkInfo that = (MobileNetworkInfo) o;

      result = this.cellId == that.cellId && this.areaCode == that.areaCode && this.signalStrength == that.signalStrength && this.mnc == that.mnc && this.mnn == that.mnn && this.networkType == that.networkType;

    }

    return result;

  }

  public int hashCode()
  {

    // Combines the same six fields as equals in the usual 31-multiplier chain, so equal objects
    // hash alike.
    int result = networkType;
    result = 31 * result + cellId;
    result = 31 * result + areaCode;
    result = 31 * result + signalStrength;
    result = 31 * result + mnc;
    result = 31 * result + mnn;
    return result;

  }

  public String toString()
  {
    // The first three values are wrapped in single quotes although they are ints; signalStrength,
    // mnc and mnn are not.
    return "MobileNetworkInfo{" +
        "networkType='" + networkType + '\'' +
        ", cellId='" + cellId + '\'' +
        ", areaCode='" + areaCode + '\'' +
        ", signalStrength=" + signalStrength +
        ", mnc=" + mnc +
        ", mnn=" + mnn +
        '}';
  }

}

package com.qualefen.tap.sdk.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateUtil{

  private DateUtil(){
  }

  /**
   * A new Calendar on each call, so callers may add to it freely.
   */
  public static Calendar now(){

    return Calendar.getInstance();
  }

  public static DateFormat getFormat(){

    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  }
}

/*
 * Checks the configured license key against values derived from an identifier and a date embedded
 * in the key. A key made for the site ID is accepted whatever its date. A key made for "TMP" is
 * accepted only until its date passes.
 */
package com.qualefen.tap.sdk.android.validator;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.exception.BeaconConfigException;
import com.qualefen.tap.sdk.android.util.DateUtil;
import com.qualefen.tap.util.DigestUtil;
import com.qualefen.tap.util.StringUtil;

import java.text.SimpleDateFormat;

public class LicenseValidator implements Validator{

  /**
   * Builds a seed from identifier, "_" and the four two-digit pairs of day, with the three groups
   * matched from the upper-cased second package-name segment placed between the pairs. The seed is
   * MD5-hashed, and the 32-hex digest is split into four 8-character blocks. Each block is
   * followed by the matching day pair, giving a 40-character key in the same shape validate
   * expects.
   */
  private String generate(Config config, String identifier, String day){

    StringBuffer sb = new StringBuffer();
    sb.append(identifier + "_");

    String head = getClass().getPackage()
        .getName().split("\\.")[1].toUpperCase();
    String[] parts = StringUtil.getMatches(head, "^([A-Z]{3})([A-Z])([A-Z]{3})$");

    for(int i = 0; i < 4; ++i){
      sb.append(new StringBuilder()
          .append(day.substring(i * 2, i * 2 + 2))
          .append(i == 3? "" : parts[i])
          .toString());
    }

    config.getLogger().v(sb.toString());

    String digest = DigestUtil.toMD5(sb.toString());

    config.getLogger().v(digest);

    StringBuffer md5 =
        new StringBuffer("([0-9a-f]{8})");

    // Appending the buffer to itself twice repeats the group pattern four times, one group per 8
    // hex characters of the 32-character digest.
    for(int i = 0;i < 2;++i){
      md5.append(md5);
    }

    String[] md5e = StringUtil.getMatches(digest, "^" + md5.toString() + "$");

    sb = new StringBuffer();

    for(int i = 0; i < 4; ++i){
      sb.append(new StringBuilder()
          .append(md5e[i])
          .append(day.substring(i * 2, i * 2 + 2))
          .toString());
    }

    config.getLogger().v(sb.toString());
    return sb.toString();
  }

  @Override
  public void validate(Config config) throws BeaconConfigException{

    config.getLogger().v("[LicenseValidator] license : " + config.getLicense());

    StringBuffer exp =
        new StringBuffer("[0-9a-f]{8}([0-9]{2})");

    // As in generate, the doubling gives four repetitions: 8 hex characters then two captured
    // digits, for 40 characters in all.
    for(int i = 0;i < 2;++i){
      exp.append(exp);
    }

    String[] phrase = StringUtil.getMatches(config.getLicense(), exp.toString());

    if(phrase.length == 0){
      throw new BeaconConfigException(
          "SDK_LICENSE_KEY is invalid format. check your beacon.xml");
    }

    // The four captured digit pairs join into an 8-digit date string, compared below as yyyyMMdd.
    String day = StringUtil.join("", phrase);
    config.getLogger().v("[LicenseValidator] day : " + day);

    if(!config.getLicense().equals(generate(config, config.getSiteId(), day))){

      if(!config.getLicense().equals(generate(config, "TMP", day))){

        throw new BeaconConfigException(
            "SDK_LICENSE_KEY is invalid. check your beacon.xml");
      }

      SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
      String today = format.format(DateUtil.now().getTime());

      // Fixed-width yyyyMMdd strings compare in date order. For example, "20240101" < "20240102",
      // so a temporary key is rejected only once its date is before today, and it still passes on
      // that day itself.
      if(day.compareTo(today) < 0){

        throw new BeaconConfigException(
            "SDK_LICENSE_KEY is out of date. check your beacon.xml");
      }

    }
  }
}

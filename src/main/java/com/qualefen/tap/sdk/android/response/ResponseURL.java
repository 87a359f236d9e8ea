/*
 * Builds the beacon request URL once, at construction, from the configured beacon URL and the
 * builder's parameters. Scheme, host with optional port, and path come from the parsed beacon URL.
 * The query string comes from the parameters flagged for it, so later changes to the builder do
 * not change getUrl.
 */
package com.qualefen.tap.sdk.android.response;

import com.qualefen.tap.sdk.android.exception.BeaconException;
import com.qualefen.tap.sdk.android.parameter.Parameter;
import com.qualefen.tap.sdk.android.parameter.ParameterBuilder;
import com.qualefen.tap.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ResponseURL{

  private String url;
  private ParameterBuilder builder;

  ResponseURL(ParameterBuilder builder) throws BeaconException{

    this.builder = builder;
    build();
  }

  private void build() throws BeaconException{

    url =
        new StringBuilder()
            .append(getProtocol())
            .append("://")
            .append(getHost())
            .append(getUri())
            .append(!getQueryString().equals("")? "?" : "")
            .append(getQueryString())
            .toString();
  }

  private String getHost() throws BeaconException{

    try{
      URI uri = new URI(builder.getConfig().getBeaconUrl()).normalize();

      return new StringBuilder()
          .append(uri.getHost())
          .append(uri.getPort() != -1? ":" + uri.getPort() : "")
          .toString();

    }catch(Exception e){
      builder.getConfig().getLogger().e(e.getMessage());
      throw new BeaconException(e.getMessage());
    }

  }

  private String getProtocol() throws BeaconException{

    try{
      URI uri = new URI(builder.getConfig().getBeaconUrl()).normalize();

      return uri.getScheme();

    }catch(URISyntaxException e){
      builder.getConfig().getLogger().e(e.getMessage());
      throw new BeaconException(e.getMessage());
    }

  }

  /**
   * Joins name, separator and value with "&" for each parameter marked as query string. Null or
   * empty values are skipped. The order follows HashMap iteration, so it is not guaranteed to be
   * stable. No parameters gives "".
   */
  private String getQueryString(){

    List<String> fields = new ArrayList<String>();
    HashMap<String, Parameter> params = builder.getParameters();
    Iterator<String> it = params.keySet().iterator();

    while(it.hasNext()){

      Parameter p = params.get(it.next());

      if(p.getValue() == null || p.getValue().equals("")){
        continue;
      }

      if(!p.isQueryString()){
        continue;
      }

      fields.add(p.getName() + p.getSeparator() + p.getValue());
    }

    return StringUtil.join("&", fields.toArray(new String[fields.size()]));
  }

  private String getUri() throws BeaconException{

    try{
      URI uri = new URI(builder.getConfig().getBeaconUrl()).normalize();
      return uri.getPath();

    }catch(Exception e){
      builder.getConfig().getLogger().e(e.getMessage());
      throw new BeaconException(e.getMessage());
    }

  }

  public ParameterBuilder getParameterBuilder(){
    return builder;
  }

  public HashMap<String, Parameter> getParameters(){
    return builder.getParameters();
  }

  public String getUrl(){
    return url;
  }
}

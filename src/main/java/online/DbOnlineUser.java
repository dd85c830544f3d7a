/*
 * Holds one online session's identity, login and last-access times, addresses with their looked-up
 * regions, and User-Agent, deriving browser and OS labels from that string by ordered substring
 * checks. Region lookups go through IpSearch, which queries the database, so the IP setters can
 * throw.
 */
package online;

public class DbOnlineUser{

  private String id="";
  private String username="";
  private String ip="";
  private String localization="";
  private String realIP="";
  private String realLocalization="";
  private String loginTime="";
  private String lastAccessTime="";
  private String userAgent="";
  private String os="";


  public DbOnlineUser(String id,String username){

    this.id=id;
    this.username=username;
    // loginTime is fixed here; lastAccessTime stays empty until updateAccessTime, and the manager
    // parses it when reaping.
    this.loginTime=DateTimeUtil.getNow();
  }

  public String getID(){

    return this.id;
  }

  public String getUserName(){

    return this.username;
  }

  public String getLoginTime(){
    return this.loginTime;
  }

  public String getLastAccessTime(){
    return lastAccessTime;
  }

  public void updateAccessTime(){

    this.lastAccessTime=DateTimeUtil.getNow();
  }


  public String getBrowser(){

    // Returned when no check below matches.
    String userBrowser="LINUX IE";

    // Order matters: more specific strings come first, since "MSIE 6.0" is also a substring of
    // "MSIE 6.0b" and "MSIE 5.0" of "MSIE 5.01", so swapping them would mislabel those agents.
    if (this.userAgent.indexOf("NetCaptor 6.5.0RC1") >= 0) {
		    userBrowser = "NetCaptor 6.5.0RC1";
    }else if (this.userAgent.indexOf("NetCaptor 6.5.0")>=0){
          userBrowser = "NetCaptor 6.5.0";
    }else if (this.userAgent.indexOf("MyIe 3.1") >= 0) {
		    userBrowser = "MyIe 3.1";
    }else if (this.userAgent.indexOf("NetCaptor 6.5.PB1") >= 0) {
		    userBrowser = "NetCaptor 6.5.PB1";
    }else if (this.userAgent.indexOf("MSIE 5.5") >= 0) {
		    userBrowser = "Internet Explorer 5.5";
    }else if (this.userAgent.indexOf("MSIE 6.0b") >= 0) {
				userBrowser = "Internet Explorer 6.0b";
    }else if (this.userAgent.indexOf("MSIE 6.0") >= 0) {
		    userBrowser = "Internet Explorer 6.0";
    }else if (this.userAgent.indexOf("MSIE 5.01") >= 0) {
        userBrowser = "Internet Explorer 5.01";
    }else if (this.userAgent.indexOf("MSIE 5.0") >= 0) {
		    userBrowser = "Internet Explorer 5.00";
    }else if (this.userAgent.indexOf("MSIE 4.0") >= 0) {
		    userBrowser = "Internet Explorer 4.01";
    }
    return userBrowser;
  }


  public String getOS(){
    String os="";

    // "NT 5.1" is tested before "NT 5" because every "NT 5.1" agent also contains "NT 5"; an agent
    // matching none of the checks ends as "LINUX OS".
    if((this.userAgent.indexOf("NT 5.1")) >= 0){
          os = os+"Windows XP";
    }
    else if((this.userAgent.indexOf("Tel")) >= 0){
          os = os+"Telport";
    }
    else if((this.userAgent.indexOf("webzip")) >= 0){
          os = os+"webzip";
    }
    else if((this.userAgent.indexOf("flashget")) >= 0){
          os = os+"flashget";
    }
    else if((this.userAgent.indexOf("offline")) >= 0){
          os = os+"offline";
    }
    else if((this.userAgent.indexOf("NT 5")) >= 0){
          os = os+"Windows 2000";
    }
    else if((this.userAgent.indexOf("NT 4")) >= 0){
          os = os+"Windows NT4";
    }
    else if((this.userAgent.indexOf("98")) >= 0){
          os = os+"Windows 98";
    }
    else if((this.userAgent.indexOf("95")) >= 0){
  	      os = os+"Windows 95";
    }
    else {
        os="LINUX OS";
    }
    return os;
  }

  public String getIP(){

    return this.ip;
  }


  public void setBrowserUserAgent(String userAgent){

    // requests without a User-Agent header leave an empty string
    this.userAgent=(userAgent==null)?"":userAgent;
  }

  public void setRequestIP(String ip) throws Exception{
    this.ip=ip;

    EcisRegionForIpBo result=null;
    // A null or empty ip skips the lookup and leaves localization as "".
    if((this.ip!=null) &&!(this.ip.equals(""))){
  	IpSearch ipSearch=new IpSearch();
	result=ipSearch.findByIp(ip);

	// After this, region1 is never blank, so localization always has a label once a lookup ran.
	if((result.getRegion1()==null)||(result.getRegion1().trim().equals(""))) result.setRegion1("未知IP");

	this.localization=result.getRegion1();
    }
  }

  public String getLocalization(){

    return this.localization;
  }

  /**
   * The client's own address as a proxy reports it, and its region; both stay "" until set.
   */
  public void setRealIP(String realIP) throws Exception{
    this.realIP=realIP;
    // Runs a database lookup on each call; the region label comes from findByIp, which already
    // replaces a blank region.
    this.realLocalization=new IpSearch().findByIp(realIP).getRegion1();
  }

  public String getRealIP(){

    return this.realIP;
  }

  public String getRealLocalization(){

    return this.realLocalization;
  }

}

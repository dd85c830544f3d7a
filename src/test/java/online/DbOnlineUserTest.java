/*
 * Checks the user-agent parsing of DbOnlineUser. A more specific token such as MSIE 6.0b or NT 5.1
 * must win over a shorter token it contains, and a null agent falls back to fixed Linux labels.
 */
package online;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DbOnlineUserTest{

  /**
   * The session id and user name are arbitrary here; only the agent affects these assertions.
   */
  private static DbOnlineUser agent(String userAgent){
    DbOnlineUser ou=new DbOnlineUser("id","user");
    ou.setBrowserUserAgent(userAgent);
    return ou;
  }

  @Test
  public void longerBrowserNamesWinOverTheirPrefixes(){
    assertEquals("NetCaptor 6.5.0RC1",agent("Mozilla/4.0 (compatible; NetCaptor 6.5.0RC1)").getBrowser());
    assertEquals("Internet Explorer 6.0b",agent("Mozilla/4.0 (compatible; MSIE 6.0b; Windows NT 5.0)").getBrowser());
    assertEquals("Internet Explorer 6.0",agent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)").getBrowser());
    assertEquals("Windows XP",agent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)").getOS());
    assertEquals("Windows 2000",agent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)").getOS());
  }

  @Test
  public void missingUserAgentIsLinux(){
    DbOnlineUser ou=agent(null);
    assertEquals("LINUX IE",ou.getBrowser());
    assertEquals("LINUX OS",ou.getOS());
  }

}

/*
 * Starts Tomcat on a free port with the built webapp and a 2000 ms interval, then drives the
 * servlet over HTTP through Visitor objects. Each Visitor keeps its own session cookie. Before
 * each test, the list is polled until the reaper has emptied it. Some tests also open the webapp's
 * own H2 database to check the exit records that the reaper writes.
 */
package online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ApplicationParameter;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the packaged webapp in Tomcat with an interval of a few seconds and talks HTTP to it.
 */
public class OnlineIT{

  /**
   * Kept short so the reaper removes idle sessions within a few seconds; the waits below are
   * derived from this value.
   */
  private static final long INTERVAL=2000;
  private static final String AGENT="Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)";
  private static Tomcat tomcat;
  private static String url;

  @BeforeClass
  public static void start() throws Exception{
    tomcat=new Tomcat();
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    // Port 0 asks the operating system for any free port; the real port is read back after the
    // server starts.
    tomcat.setPort(0);
    tomcat.setAddDefaultWebXmlToWebapp(false);
    Context context=tomcat.addWebapp("/online",new File("target/online").getAbsolutePath());
    ApplicationParameter interval=new ApplicationParameter();
    interval.setName("interval");
    interval.setValue(String.valueOf(INTERVAL));
    // With override false, a context-param of the same name in the webapp's web.xml cannot replace
    // this test value.
    interval.setOverride(false);
    context.addApplicationParameter(interval);
    // Calling this before start creates the default HTTP connector, without which Tomcat would not
    // listen.
    tomcat.getConnector();
    tomcat.start();
    url="http://127.0.0.1:"+tomcat.getConnector().getLocalPort()+"/online/online";
  }

  @AfterClass
  public static void stop() throws Exception{
    tomcat.stop();
    tomcat.destroy();
  }

  /** One browser with its own session cookie, User-Agent and X-Forwarded-For. */
  private static class Visitor{
    private String cookie;
    private final String agent;
    private final String forwardedFor;

    Visitor(String agent,String forwardedFor){
      this.agent=agent;
      this.forwardedFor=forwardedFor;
    }

    /** The answer's lines: the count, then one line a user. */
    List<String> get(String user) throws Exception{
      // With no user parameter, the request can only refresh or read and never adds an entry.
      HttpURLConnection c=(HttpURLConnection)new URL(url+(user==null?"":"?user="+user)).openConnection();
      c.setRequestProperty("User-Agent",agent);
      if(cookie!=null) c.setRequestProperty("Cookie",cookie);
      if(forwardedFor!=null) c.setRequestProperty("X-Forwarded-For",forwardedFor);
      assertEquals(200,c.getResponseCode());
      String set=c.getHeaderField("Set-Cookie");
      // Only the first name=value pair is kept, dropping attributes such as Path. Sending it back
      // on later calls keeps the same server session.
      if(set!=null) cookie=set.split(";")[0];
      List<String> lines=new ArrayList<String>();
      BufferedReader in=new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"));
      for(String line=in.readLine();line!=null;line=in.readLine()) lines.add(line);
      in.close();
      return lines;
    }

    String sessionId(){
      // This assumes a session cookie of the form JSESSIONID=value, so at least one get must have
      // run first.
      return cookie.substring(cookie.indexOf('=')+1);
    }
  }

  private static String[] find(List<String> lines,String user){
    for(String line:lines){
      // The limit of -1 keeps trailing empty fields, so the column indexes stay fixed even when
      // the last values are blank.
      String[] fields=line.split("\t",-1);
      if(fields[0].equals(user)) return fields;
    }
    return null;
  }

  /** A connection of its own to the webapp's database. */
  private static Connection connect() throws Exception{
    Properties p=new Properties();
    InputStream is=new FileInputStream("target/online/WEB-INF/db.properties");
    p.load(is);
    is.close();
    Class.forName("org.h2.Driver");
    return DriverManager.getConnection(p.getProperty("db.url"),"sa","");
  }

  /** Polls the list until the reaper has removed everybody, so each test starts alone. */
  @Before
  public void waitForEmptyList() throws Exception{
    // The deadline is 4 × 2000 + 5000 = 13000 ms, which leaves the reaper several intervals to
    // run.
    long end=System.currentTimeMillis()+4*INTERVAL+5000;
    while(!new Visitor(AGENT,null).get(null).get(0).equals("0")){
      assertTrue("online list never emptied",System.currentTimeMillis()<end);
      Thread.sleep(200);
    }
  }

  @Test
  public void visitorIsListedWithRegionBrowserAndOs() throws Exception{
    List<String> lines=new Visitor(AGENT,null).get("alice");
    assertEquals("1",lines.get(0));
    String[] alice=find(lines,"alice");
    assertEquals("127.0.0.1",alice[1]);
    assertEquals("本机地址",alice[2]);
    assertEquals("Internet Explorer 5.5",alice[5]);
    assertEquals("Windows 2000",alice[6]);
    // A second session with a different user raises the count to 2 while alice is still listed.
    assertEquals("2",new Visitor("Mozilla/4.0 (compatible; MSIE 4.0; Windows 98)",null).get("bob").get(0));
  }

  @Test
  public void sameSessionStaysOneEntryAndIsUpdated() throws Exception{
    Visitor carol=new Visitor(AGENT,null);
    // Field 8 is the last access time at the moment of login.
    String first=find(carol.get("carol"),"carol")[8];
    long end=System.currentTimeMillis()+5000;
    while(true){
      List<String> lines=carol.get(null);
      assertEquals("1",lines.get(0));
      // The time text has one-second resolution, so the loop may need about a second of polls
      // before the value changes. The count staying at 1 shows that the same cookie never creates
      // a second entry.
      if(!find(lines,"carol")[8].equals(first)) break;
      assertTrue("last access time never moved",System.currentTimeMillis()<end);
      Thread.sleep(200);
    }
  }

  @Test
  public void requestWithoutUserAddsNobody() throws Exception{
    List<String> lines=new Visitor(AGENT,null).get(null);
    assertEquals("0",lines.get(0));
    assertEquals(1,lines.size());
  }

  @Test
  public void realIpAndItsRegionComeFromForwardedFor() throws Exception{
    // Only the first address in X-Forwarded-For becomes the real IP, while field 1 stays the
    // socket address.
    String[] frank=find(new Visitor(AGENT,"198.51.100.7, 203.0.113.9").get("frank"),"frank");
    assertEquals("127.0.0.1",frank[1]);
    assertEquals("198.51.100.7",frank[3]);
    assertEquals("北京市",frank[4]);
    String[] gina=find(new Visitor(AGENT,"192.0.2.1").get("gina"),"gina");
    assertEquals("192.0.2.1",gina[3]);
    assertEquals("未知IP",gina[4]);
    // The literal text "unknown" is kept as the real IP and is given the same region as the
    // loopback address.
    String[] hugo=find(new Visitor(AGENT,"unknown").get("hugo"),"hugo");
    assertEquals("unknown",hugo[3]);
    assertEquals("本机地址",hugo[4]);
  }

  @Test
  public void idleVisitorsAreRemovedAndRecorded() throws Exception{
    Visitor dave=new Visitor(AGENT,null);
    Visitor erin=new Visitor("Mozilla/4.0 (compatible; MSIE 4.0; Windows 98)",null);
    dave.get("dave");
    assertEquals("2",erin.get("erin").get(0));
    // This returns only after the reaper has removed both sessions, which is when their exit rows
    // are written.
    waitForEmptyList();

    try(Connection conn=connect()){
      // Rows are looked up by the session id from each visitor's cookie. BROWER and DIZHI are the
      // table's actual column names.
      PreparedStatement ps=conn.prepareStatement("SELECT NAME,BROWER,OS,DIZHI FROM ECIS_PYH_ONLINE WHERE SESSIONID=?");
      ps.setString(1,dave.sessionId());
      ResultSet rs=ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("dave",rs.getString(1));
      assertEquals("Internet Explorer 5.5",rs.getString(2));
      assertEquals("Windows 2000",rs.getString(3));
      assertEquals("本机地址",rs.getString(4));
      ps.setString(1,erin.sessionId());
      rs=ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("erin",rs.getString(1));
      assertEquals("Internet Explorer 4.01",rs.getString(2));
      assertEquals("Windows 98",rs.getString(3));
    }
  }

  @Test
  public void failedExitRecordStillReleasesItsConnection() throws Exception{
    // A name longer than the NAME column makes the exit-record insert fail; a connection that the
    // webapp left open would keep its database locked against this one.
    new Visitor(AGENT,null).get(String.format("%0101d",0));
    // The wait gives the reaper time to attempt the oversized insert and fail.
    waitForEmptyList();
    // This connect would fail or hang if the webapp still held the database.
    connect().close();
  }

}

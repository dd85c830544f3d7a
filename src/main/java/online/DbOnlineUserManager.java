/*
 * Tracks logged-in sessions in a static in-memory list, adding a DbOnlineUser per login, while
 * run, on its own thread, reaps sessions idle longer than interval and writes each one's exit
 * record to ECIS_PYH_ONLINE through WEBDB. createOnlineUser and the reaper both lock initLock, so
 * adds never interleave with a reap pass.
 */
package online;

import DBManage.WEBDB;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

  public class DbOnlineUserManager implements Runnable{

    private Object initLock=new Object();
    DateTimeUtil dtu=new DateTimeUtil();
    WEBDB db=new WEBDB();
    /**
     * Static, so every manager instance reads and changes the same list.
     */
    private static Vector onlineGuestList;
    private long interval;

    public DbOnlineUserManager(){
      // interval is also the sleep between reap passes in milliseconds, so this default is ten
      // minutes.
      interval=600000;
      synchronized (initLock){
        if (onlineGuestList==null){
          onlineGuestList=new Vector();
        }
      }
    }

    public DbOnlineUserManager(long interval){

      this.interval=interval;
      if (onlineGuestList==null){
        onlineGuestList=new Vector();
      }
    }


   private String getRealIP(HttpServletRequest request){
      String realIP=request.getHeader("X-Forwarded-For");
      // Keeps only the first comma-separated entry, so "a, b" yields "a"; a missing or empty
      // header falls back to the socket's remote address.
      if(realIP!=null) realIP=realIP.split(",",2)[0].trim();
      if((realIP==null)||realIP.equals("")) realIP=request.getRemoteAddr();
      return realIP;
    }

    private String getBrowserUserAgent(HttpServletRequest request){

      return request.getHeader("User-Agent");
    }

    public DbOnlineUser createOnlineUser(DbAuthorization authToken,HttpServletRequest request) throws Exception{

      synchronized(initLock){
        DbOnlineUser onlineUser=new DbOnlineUser(authToken.getSessionID(),authToken.getUserName());
        onlineUser.setRequestIP(authToken.getIP());
        onlineUser.setRealIP(getRealIP(request));
        onlineUser.setBrowserUserAgent(getBrowserUserAgent(request));
        // Access time is set before adding so the reaper never parses an empty last-access time
        // for this user.
        onlineUser.updateAccessTime();
        onlineGuestList.add(onlineUser);
        loadCreate(onlineUser);

        return onlineUser;
      }
    }

    public  void updateOnlineUser (DbOnlineUser onlineUser,HttpServletRequest request){
      // Only refreshes the access time, which pushes this user's reap deadline back by a full
      // interval.
      onlineUser.updateAccessTime();

    }

    public DbOnlineUser getOnlineUser(String id){

      DbOnlineUser ou=null;
      Vector list=onlineGuestList;
      // Holds the list's own monitor for the whole scan, so other Vector calls wait until it ends;
      // returns null when no session ID matches.
      synchronized(list){
      for(int i=0;i<list.size();i++){
        DbOnlineUser tmp = (DbOnlineUser) list.get(i);
        if(tmp.getID().equals(id)){
        ou=tmp;
        break;
       }
     }
      }

     if(ou!=null){

     }
     else{

       try {
         throw new Exception("DbOnlineUser not found");

       }
       catch (Exception ex) {
       }

     }
     return ou;
   }

   public Vector getOnlineGuestList(){

     if((onlineGuestList!=null)&&(onlineGuestList.size()>0)){

       try {
        throw new Exception("online guest" + "not found");
      }
      catch (Exception ex) {
      }

     }
     return onlineGuestList;
   }

   public void reapIdleOnlineUser(){

     if((onlineGuestList!=null)&&(onlineGuestList.size()>0)){
       synchronized(initLock){
         Iterator it=onlineGuestList.iterator();
         // One timestamp per pass, so every user is measured against the same instant.
         String now=DateTimeUtil.getNow();
		 long currentTime=0;
         while(it.hasNext()){
           DbOnlineUser ou=(DbOnlineUser)it.next();
           try {
            currentTime=dtu.getLongNow(now);
            long lastAccessTime=dtu.getLongNow(ou.getLastAccessTime());
            if(dtu.compare(currentTime,lastAccessTime)>interval){
				// The exit record is written first; if loadLeave throws, the catch below runs and
				// the user stays listed for the next pass.
				loadLeave(ou);
             // Removing through the iterator keeps the iteration valid; removing from the list
             // directly would make next() throw ConcurrentModificationException.
             it.remove();
             }
          }
          catch(Exception e){
           System.out.println("remove wrong");
           e.printStackTrace();
          }
        }
      }
    }
   }

   public void run(){
    while(true){
      try{
        Thread.sleep(interval);
      }
      catch(InterruptedException e){
      }
      reapIdleOnlineUser();
    }
  }

  public int getGuestCount(){

    return onlineGuestList.size();
  }

  //用户登入记录
  private void loadCreate(DbOnlineUser ou){

    // Only prints to standard output; nothing is stored.
    System.out.println("Logon");
    System.out.println(interval);
    System.out.println(ou.getLoginTime());
    System.out.println(ou.getUserName());
    System.out.println(ou.getLocalization());


  }

  // doubles single quotes so a value cannot end its SQL string literal
  private static String esc(String value){
    return (value==null)?null:value.replace("'","''");
  }


  //用户退出记录
  private void loadLeave(DbOnlineUser ou) throws ParseException{

	String sessionId=ou.getID();
	String ip=ou.getIP();
	String name=ou.getUserName();
	String browser=ou.getBrowser();
	String os=ou.getOS();
	String localization=ou.getLocalization();

	String createTime=ou.getLoginTime();
	String accessTime=ou.getLastAccessTime();
	String now=dtu.getNow();

	long logonTime=dtu.getLongNow(createTime);
	long lastAccessTime=dtu.getLongNow(accessTime);
	// Both values come from getLongNow on the stored strings; if they were 1000 and 61000,
	// ONLINETIME would be 60000.
	long onlineTime=lastAccessTime-logonTime;
	long currentTime=dtu.getLongNow(dtu.getNow());


	String sql="insert into ECIS_PYH_ONLINE(SESSIONID,ONLINETIME,CREATETIME,ACCESSTIME,CURRENTTIME,NAME,IP,BROWER,LONGCREATETIME,LONGACCESSTIME,LONGCURRENTTIME,OS,DIZHI) VALUES('"
			+esc(sessionId)+"','"
			+onlineTime+"','"
			+esc(createTime)+"','"
			+esc(accessTime)+"','"
			+esc(now)+"','"
			+esc(name)+"','"
			+esc(ip)+"','"
			+esc(browser)+"','"
			+logonTime+"','"
			+lastAccessTime+"','"
			+currentTime+"','"
			+esc(os)+"','"
			+esc(localization)+"')";

	// Each exit record uses its own connection, freed even when the insert fails; errors are
	// printed only, and the caller still removes the user.
	try{
	  db.Connect();
	  try{
        db.SQLExecute(sql);
	  }finally{
	    db.freeConnection();
	  }
	  System.out.println(os);
	}catch(Exception e){
	  e.printStackTrace();
	}
  }


}

/*
 * Creates one shared DbOnlineUserManager on the first call and runs it on a daemon thread; later
 * calls ignore interval.
 */
package online;

public class DbFactory{
  private static Object initLock=new Object();
  private static DbOnlineUserManager manager=null;

  public static DbOnlineUserManager getOUMInstance(long interval){

    synchronized(initLock){
      if(manager==null){
        manager=new DbOnlineUserManager(interval);
        Thread t=new Thread(manager);
        t.setDaemon(true);
        t.start();
      }
    }
    return manager;
  }

}

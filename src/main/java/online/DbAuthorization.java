/*
 * Holds a session id, user name and remote address that are set once in the constructor and only
 * read back afterwards, with no null checks.
 */
package online;

/**
 * The logged-in visitor's token: session id, user name and IP.
 */
public class DbAuthorization{

  private String sessionID;
  private String userName;
  private String ip;

  public DbAuthorization(String sessionID,String userName,String ip){

    this.sessionID=sessionID;
    this.userName=userName;
    this.ip=ip;
  }

  public String getSessionID(){

    return this.sessionID;
  }

  public String getUserName(){

    return this.userName;
  }

  public String getIP(){

    return this.ip;
  }

}

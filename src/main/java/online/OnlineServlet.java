/*
 * Answers every GET with the online count, followed by one tab-separated line for each listed
 * user. The session id decides the path: a known session is refreshed, an unknown one is
 * registered only when a user parameter is present, and otherwise the request only reads. All
 * manager calls finish before any output is written, so a failure becomes a ServletException and
 * no partial body is sent.
 */
package online;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Start of the module: hands each GET to the manager, logging in a new session that names a user,
 * and answers the online list as plain text.
 */
public class OnlineServlet extends HttpServlet{

  protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException{

    // The interval is read on every request; a missing or non-numeric interval parameter throws
    // NumberFormatException here, before the try block is reached.
    long interval=Long.parseLong(getServletContext().getInitParameter("interval"));
    String id=request.getSession().getId();
    String user=request.getParameter("user");
    int count=0;
    Vector list=null;
    DbOnlineUser ou=null;
    try{
      DbOnlineUserManager manager=DbFactory.getOUMInstance(interval);
      ou=manager.getOnlineUser(id);
      if(ou!=null){
        manager.updateOnlineUser(ou,request);
      }else if(user!=null){
        manager.createOnlineUser(new DbAuthorization(id,user,request.getRemoteAddr()),request);
      }
      count=manager.getGuestCount();
      // A copy, since the reaper removes entries from its own thread.
      list=new Vector(manager.getOnlineGuestList());
    }catch(Exception e){
      throw new ServletException(e);
    }

    response.setContentType("text/plain;charset=UTF-8");
    PrintWriter out=response.getWriter();
    out.println(count);
    Iterator it=list.iterator();
    while(it.hasNext()){
      ou=(DbOnlineUser)it.next();
      // The fields always come in this order: name, IP, region, real IP, real region, browser, OS,
      // login time and last access time. The integration tests read them by index, from 0 to 8.
      out.println(ou.getUserName()+"\t"+ou.getIP()+"\t"+ou.getLocalization()+"\t"+ou.getRealIP()+"\t"
          +ou.getRealLocalization()+"\t"+ou.getBrowser()+"\t"+ou.getOS()+"\t"+ou.getLoginTime()+"\t"
          +ou.getLastAccessTime());
    }
  }

}

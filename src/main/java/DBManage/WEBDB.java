/*
 * Wraps one JDBC connection built from db.properties settings, creating a new statement for each
 * query or update and keeping every statement so freeConnection can close them together with the
 * connection. Callers run Connect first, then reads or writes, then freeConnection, and must
 * finish with any returned ResultSet before freeing.
 */
package DBManage;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class WEBDB {

	private String driverName=null;
	private String jdbcUrl=null;
	private String userName=null;
	private String passWord=null;
	/**
	 * Statements opened since the last freeConnection; their result sets stay open until then.
	 */
	private Vector stmtVector=new Vector();
	private Connection Conn=null;

	public WEBDB(){
		try{
			// If the resource is missing, load fails, the message below is printed and driver and
			// URL stay null, so Connect then fails.
			InputStream is	= this.getClass().getResourceAsStream("../../db.properties");
			Properties p=new Properties();
			p.load(is);
			is.close();

			driverName=p.getProperty("drivers");
			jdbcUrl=p.getProperty("db.url");

			// Missing user and password keys fall back to the second arguments.
			userName=p.getProperty("db.user","sa");

			passWord=p.getProperty("db.password", "");
		}catch(Exception ex){
			System.out.println("Can't find the properties file");
		}
	}

	public void Connect() throws SQLException,ClassNotFoundException{
		Class .forName(driverName);
		Conn=DriverManager.getConnection(jdbcUrl,userName,passWord);
	}

	public ResultSet SQLRead(String strSql) throws Exception{
		Statement stmt=Conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
		stmtVector.addElement(stmt);
		ResultSet rs=stmt.executeQuery(strSql);
		return rs;
	}

	public ResultSet SQLRead(String strSql,int size) throws Exception{
		Statement stmt=Conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
		stmt.setFetchSize(size);
		stmtVector.addElement(stmt);
		ResultSet rs=stmt.executeQuery(strSql);
		return rs;
	}

	public void SQLExecute(String strSql) throws Exception{
		Statement stmt=Conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
		stmtVector.addElement(stmt);
		stmt.execute(strSql);
	}

	public void freeConnection() throws SQLException{

		Statement stmt=null;
		Iterator it=stmtVector.iterator();
		while(it.hasNext()){
			stmt=(Statement)it.next();
			stmt.close();
		}
		stmtVector.removeAllElements();
		if(Conn!=null) Conn.close();
	}
 }

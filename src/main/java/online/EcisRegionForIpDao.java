/*
 * Looks up the region row whose integer IP range contains a given value, opening and freeing its
 * own WEBDB connection per call.
 */
package online;

import DBManage.WEBDB;

import java.sql.ResultSet;

public class EcisRegionForIpDao {

	public static final String SQL_SELECT =
		"SELECT INTIPGROUPSTART, INTIPGROUPEND, IPGROUPSTART, IPGROUPEND, REGION1, REGION2 FROM CDECIS.ECIS_REGION_FOR_IP" ;		


	public static EcisRegionForIpBo findByintIp(long intIp)throws Exception{

		WEBDB db = new WEBDB();
		EcisRegionForIpBo regionip = new EcisRegionForIpBo();
		db.Connect();
		try{
			// Only the first matching row is used; with no match the returned object keeps null
			// fields.
			ResultSet idrs = db.SQLRead(SQL_SELECT+ " where INTIPGROUPSTART <= "+ intIp +" and INTIPGROUPEND >= "+ intIp);

			if(idrs.next()){

				regionip.setIntIpGroupStart(idrs.getLong("INTIPGROUPSTART"));
				regionip.setIntIpGroupEnd(idrs.getLong("INTIPGROUPEND"));
				regionip.setIpGroupStart(idrs.getString("IPGROUPSTART"));
				regionip.setIpGroupEnd(idrs.getString("IPGROUPEND"));
				regionip.setRegion1(idrs.getString("REGION1"));
				regionip.setRegion2(idrs.getString("REGION2"));

			}

			// All fields are read before freeConnection, which closes the statement behind idrs.
			idrs.close();
		}
		finally{
			db.freeConnection();
		}

		return regionip;
	}
}

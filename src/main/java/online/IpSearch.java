/*
 * Converts a dotted IP string to a number and looks up its region, replacing a blank region with a
 * fixed label.
 */
package online;

public class IpSearch {

	private long turnIpToLong(String strIp){

		// split takes a regex where "." matches any character, hence the swap; parts 1,2,3,4 give
		// 16909060.
		String stem=strIp.replace('.','#');
		String [] parts=stem.split("#");
		if(parts.length<4){
			System.out.println("错误的IP地址-"+strIp);
			return 127*256*256*256+1;
		}

		return Long.parseLong(parts[0])*256*256*256+Long.parseLong(parts[1])*256*256+Long.parseLong(parts[2])*256+Long.parseLong(parts[3]);


	}

	public EcisRegionForIpBo findByIp(String strIp)throws Exception{

		EcisRegionForIpBo result = EcisRegionForIpDao.findByintIp(turnIpToLong(strIp));
		if((result.getRegion1()==null)||(result.getRegion1().trim().equals(""))) result.setRegion1("未知IP");

		return result;
	}
}

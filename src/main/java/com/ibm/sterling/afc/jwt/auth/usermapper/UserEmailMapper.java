/*
 * Resolves a JWT's email to the login id of the one OMS user whose contact address carries that
 * email. findInternalUser stores the email in an instance field and calls getUserFromDatabase,
 * which reads that field. That method opens a system-call YCPContext and lists YFS_User rows whose
 * CONTACTADDRESS_KEY is among the PERSON_INFO_KEYs with that EMAILID, closing the context
 * afterwards.
 */
package com.ibm.sterling.afc.jwt.auth.usermapper;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.List;

/**
 * Get the OMS user using the email id.
 *
 */

public class UserEmailMapper extends PLTJWTUserMapperFactory {

	private static YFCLogCategory _cat = YFCLogCategory
			.instance(UserEmailMapper.class);

	
	private String userEmailId = null;
	
	/**
	 * Mapping criterion is user-email. 
	 * Finds the OMS user whose contact address has the given email id.
	 **/
	
	@Override
	public String findInternalUser(UserMapping userMapping) {
		
		userEmailId = userMapping.userEmail;
		
		// A void email is rejected before any database work.
		if(YFCCommon.isVoid(userEmailId)) {
			throw new PLTJWTUserMappingException("user email missing. Cannot find oms user based on email."+userEmailId);
		}

		return getUserFromDatabase();
	}

	private String getUserFromDatabase() {
		
		if(_cat.isDebugEnabled()) {
			_cat.debug("querying database to find user with email:"+userEmailId);
		}
		
		YCPContext ctx = null;
		
		try {
			
			// A fresh context is created for each lookup and marked as a system call.
			ctx = new YCPContext("jwt.UserEmailMapper", "jwt.UserEmailMapper");
			ctx.setSystemCall(true);
			
			// Builds "CONTACTADDRESS_KEY IN ( SELECT PERSON_INFO_KEY FROM <person info table>
			// WHERE EMAILID = ... )", matching users through their contact person record.
			PLTQueryBuilder builder = new PLTQueryBuilder()
									  .append("CONTACTADDRESS_KEY")
									  .appendSpace().append("IN").appendSpace()
									  .append("(").appendSpace()
									  .append(" SELECT ")
									  .append("PERSON_INFO_KEY").append(" FROM ")
									  .append(YFS_Person_InfoDBHome.getInstance().getTableName())
									  .appendSpace()
									  .append("WHERE").appendSpace()
									  .appendString("EMAILID", "=", userEmailId)
									  .appendSpace()
									  .append(")");
			
			// With the size checks below, the 2 passed here is enough to tell no match, one match
			// and several matches apart.
			List<YFS_User> userList = YFS_UserDBHome.getInstance().listWithWhere(ctx, builder, 2);
			
			// No match gives null rather than an exception.
			if(userList.size() == 0) {
				return null;
			}
			
			if(userList.size() > 1) {
				throw new PLTJWTUserMappingException("Found more than one users with same email id:"+userEmailId);
			}
			
			if(_cat.isDebugEnabled()) {
				_cat.debug("Found user id:"+userList.get(0).getLoginid() + " for email:"+userEmailId);
			}
			
			return userList.get(0).getLoginid();
			
		}catch(Exception e) {
			// Every exception, including the duplicate-email one thrown above, is wrapped again
			// with this message and the original as cause.
			throw new PLTJWTUserMappingException("Error finding user with email:"+userEmailId, e);
		} finally {
			// The context is closed on every path, and close errors are ignored so they don't
			// replace the result or the mapping exception.
			if(ctx != null) {
				try {
					ctx.close();
				}catch(Exception e) {}
			}
		}
	}
}

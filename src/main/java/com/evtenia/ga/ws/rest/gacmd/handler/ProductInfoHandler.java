/*
 * Answers GET requests on /v1/system with a short description of the running server: product name,
 * full version and the server's current UTC offset. processMethod calls getSystemInfo, which fills
 * a SysInfo bean, sets it as the data of a GadgetResponseHandler and passes that to writeResponse.
 * The handler declares no required IAM actions and returns false from isGenericAuthentication.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;
import com.evtenia.license.gen2.ProductType;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/system")
@SupportedMethods(methods={HTTPMethod.GET})
public class ProductInfoHandler extends GadgetAbstractHandler {
	
	// Empty, so getHandlerActions reports no required actions.
	private static IAMAction [] authRoles = {
	};

	public ProductInfoHandler() {
	}

	@Override
	public void processMethod(HTTPMethod referenceMethod, HttpServletRequest request,
			HttpServletResponse response, Map<String,String> pathParams,
			Map<String, Object> context)
		throws BasicAuthenticationRequiredException, 
			LoginException, 
			AuthorizationException,
			DAOException,
			RestException {
		
		// Neither referenceMethod nor request is passed on, so the reply depends only on server
		// state.
		getSystemInfo(response,pathParams,context);
	}

	private void getSystemInfo(HttpServletResponse response,
			Map<String,String> pathParams,
			Map<String, Object> context)  {
		
		SysInfo info = new SysInfo();
		info.setProduct(ProductType.GOANYWHEREMFT.getName());
		info.setServerUTCOffset(getCurrentTimezoneOffset());
		info.setVersion(ProductInformation.PRODUCT_VERSION.getFullVersion());
		
		GadgetResponseHandler handler = new GadgetResponseHandler();
		handler.setData(info);
		
		writeResponse(response,handler);
	}

	// SimpleDateFormat formats in the JVM default time zone, so the offset is that zone's offset
	// at this moment, including any daylight saving shift then in effect.
	private String getCurrentTimezoneOffset() {
		
        // The pattern "XXX" gives the zone offset with a colon, such as "-05:00", and the literal
        // ":00" is appended to it, giving "-05:00:00". For UTC itself, "XXX" prints "Z", which is
        // replaced by "+00:00", so the result is "+00:00:00".
        String offset = new SimpleDateFormat("XXX").format(new Date());
        return ("Z".equals(offset) ? "+00:00" : offset) + ":00";
    }
	
	@Override
	protected List<IAMAction> getHandlerActions() {
		// Arrays.asList returns a fixed-size list backed by authRoles, which here has length zero.
		return Arrays.asList(authRoles);
	}

	@Override
	public boolean isGenericAuthentication() {
		return false;
	}
	
	// Inner bean carrying the three values getSystemInfo sets; each field stays null until its
	// setter is called.
	class SysInfo {
		
		private String product = null;
		private String serverUTCOffset = null;
		private String version = null;
		
		public SysInfo() {
		}

		public String getProduct() {
			return product;
		}

		public void setProduct(String product) {
			this.product = product;
		}

		public String getServerUTCOffset() {
			return serverUTCOffset;
		}

		public void setServerUTCOffset(String serverUTCOffset) {
			this.serverUTCOffset = serverUTCOffset;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}
}

/*
 * Wraps a caller's JsonHttpResponseHandler and forwards each callback to it, or to itself when no
 * handler is wrapped. handleMessage takes JSON success messages directly. Other message codes go
 * through superHandleMessage, which sends start, finish, success and failure to the delegate. On
 * failure, the body is parsed as JSON and routed to the matching onFailure overload. A 401 with an
 * object body first goes to onAuthFailure, and subclasses can return false there to suppress
 * forwarding.
 */
package com.sohu.sonmi.restful;

import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrapAsyncJsonHttpHandler extends JsonHttpResponseHandler{
	/**
	 * When this is null, getHandler returns this object, so callbacks reach this instance's own
	 * overrides.
	 */
	private JsonHttpResponseHandler  rawHandler ;
	public static final  int  UNAUTHORIZED_CODE = 401;
	
	public WrapAsyncJsonHttpHandler(JsonHttpResponseHandler rawHandler){
		this.rawHandler = rawHandler;
	}
	
	public WrapAsyncJsonHttpHandler(){
	}
	
	public JsonHttpResponseHandler getRawHandler() {
		return rawHandler;
	}

	public void setRawHandler(JsonHttpResponseHandler rawHandler) {
		this.rawHandler = rawHandler;
	}

	/**
	 * Routing: a null body gives onFailure(e, ""), an unparseable body gives the raw string, a
	 * JSON object gives the object overload (with the 401 check), an array gives the array
	 * overload, and any other parsed value gives the raw string.
	 */
	@Override
	protected void handleFailureMessage(Throwable e, String responseBody)
	{
		if (responseBody != null)
		{
        	Object jsonResponse = null;
			try
			{
				jsonResponse = parseResponse(responseBody);
			}
			catch(JSONException ex)
			{
				// The original throwable is forwarded, not the JSONException, and the unparsed
				// body goes with it.
				getHandler().onFailure(e, responseBody);
				return;
			}
			
			if (jsonResponse instanceof JSONObject)
            {
				if (e instanceof HttpResponseException)
				{
					try
					{
						HttpResponseException httpResponseException = (HttpResponseException)e;
						
		                // For example, a 401 with body {"error":"x"} calls onAuthFailure; true
		                // forwards it, false drops it. Either way the return stops the generic
		                // forward below from running a second time.
		                if (httpResponseException.getStatusCode() == UNAUTHORIZED_CODE)
		                {
		                	if (onAuthFailure(httpResponseException, (JSONObject)jsonResponse))
		                	{
		                		getHandler().onFailure(e, (JSONObject)jsonResponse);
		                	}
		                	
		                	return;
		                }
		                
		                getHandler().onFailure(e, (JSONObject)jsonResponse);
					}
					catch(ClassCastException ex)
					{
						ex.printStackTrace();
						getHandler().onFailure(e, (JSONObject)jsonResponse);
					}
	            } 
				else
              	{
                	getHandler().onFailure(e, (JSONObject)jsonResponse);	
              	}
			} 
			else if (jsonResponse instanceof JSONArray)
            {
        		getHandler().onFailure(e, (JSONArray)jsonResponse);
            }
			else
			{
                getHandler().onFailure(e, responseBody);
			}
		}
		else
		{
			getHandler().onFailure(e, "");	
		}
	}
	
	/**
	 * Only JSONObject and JSONArray count as success; any other parsed type becomes a failure
	 * whose JSONException names that class.
	 */
	@Override
	protected void handleSuccessJsonMessage(int status, Object response)
	{
		if (response instanceof JSONObject)
		{
			getHandler().onSuccess(status, (JSONObject)response);
		}
		else if (response instanceof JSONArray)
		{
			getHandler().onSuccess(status, (JSONArray)response);
		}
		else
		{
			getHandler().onFailure(new JSONException("Unexpected type " + response.getClass().getName()), (JSONObject)null);
		}
	}
    
    /**
     * msg.obj for a JSON success holds the status at index 0 and the parsed value at index 1.
     */
    @Override
    protected void handleMessage(Message msg)
    {
        Object[] response;
        switch (msg.what)
		{
        	case SUCCESS_JSON_MESSAGE :
        		response = (Object[]) msg.obj;
        		handleSuccessJsonMessage((Integer) response[0], response[1]);
        		break;
        	default:
        		superHandleMessage(msg);
        		break;
        }
    }
    
	/**
	 * Redoes the base dispatch so start, finish and failure go to getHandler() rather than this
	 * object; message codes not listed here are ignored.
	 */
	private void superHandleMessage(Message msg)
    {
        Object[] response;
        switch (msg.what)
		{
        	case SUCCESS_MESSAGE :
        		response = (Object[]) msg.obj;
        		handleSuccessMessage((Integer) response[0], (String) response[1]);
        		break;
        	case FAILURE_MESSAGE :
        		response = (Object[]) msg.obj;
        		handleFailureMessage((Throwable) response[0], (String) response[1]);
        		break;
        	case START_MESSAGE :
        		getHandler().onStart();
        		break;
        	case FINISH_MESSAGE :
        		getHandler().onFinish();
        		break;
        }
    }
    
    private JsonHttpResponseHandler getHandler(){
        return  rawHandler !=null?  rawHandler: this;
    }
	
    /**
	 * Method invoked when auth failure happens.
	 * Subclasses can override it to handle auth failure.
	 *
	 * @param  e Throwable message from arguments
	 * @param  errorResponse The parsed response if any
	 * @return  false if need to stop, true if continue (default)
	 */
	protected boolean onAuthFailure(Throwable e, JSONObject errorResponse) {
		return  true;
	}
}

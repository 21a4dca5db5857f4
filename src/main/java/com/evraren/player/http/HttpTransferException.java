/*
 * Checked failure type for HTTP transfers; it extends Throwable directly, so catch (Exception)
 * blocks do not catch it.
 */
package com.evraren.player.http;

public class HttpTransferException extends Throwable {
    

	public HttpTransferException(String message)
    {
        super(message);
    }

    
    public HttpTransferException(Throwable cause)
    {
        super(cause);
    }
    
    
    public HttpTransferException(String message, Throwable cause)
    {
        super(message, cause);
    }

}

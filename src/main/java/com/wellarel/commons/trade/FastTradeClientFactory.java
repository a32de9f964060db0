/*
 * Lazily creates one shared FastTradeClient; synchronization ensures that concurrent first calls
 * still create only one.
 */
package com.wellarel.commons.trade;

/**
 * Factory class for getting instances of <code>IFastTradeClient</code>.
 */
public class FastTradeClientFactory {
    private static IFastTradeClient instance = null;
    
    public static synchronized IFastTradeClient getFastTradeClient() {
        if(instance == null)
            instance = new FastTradeClient();
        
        return instance;
    }
    
}

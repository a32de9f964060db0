/*
 * Holds application-wide state in static fields: init sets the main frame, product, name and
 * version together, and setInjector stores a Guice injector separately. Every injector-based
 * lookup reads that shared injector, so setInjector must run first. getSport and getInstance fall
 * back to a default or null without it. getDialog builds a child injector that binds the given
 * parent window for the requested class.
 */
package com.wellarel.commons;

import com.wellarel.commons.dictionary.Product;
import com.wellarel.commons.dictionary.Sport;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class Commons
{
    private static JFrame appFrame = null;
    private static String appName = "";
    private static Product product = null;
    private static Injector injector = null;
    private static String version = "0.0.0";
    
    
    /**
     * appName is copied from product once here, so product must be non-null.
     */
    public static void init(JFrame frame,Product product, String version )
    {
        Commons.appFrame = frame;
        Commons.product = product;
        appName = product.getName();
        Commons.version = version;        
        
    }
    
    
    public static JFrame getAppFrame()
    {
        return appFrame;
        
    }
    
    public static String getAppName()
    {
        return appName;
    }

    public static Product getProduct()
    {
        return product;
    }
    public static String getVersion()
    {
        return version;
    }
    
    /**
     * Yields BASKETBALL when no injector is set or the lookup throws.
     */
    public static Sport getSport() {
        Sport sport = Sport.BASKETBALL;
        if(injector!=null)
        {
            try
            {
                sport = injector.getInstance(Sport.class);
            } catch (Exception ex)
            {
                // no sport bound: keep the basketball default
            }
            
        }
        
        return sport;
    }

    public static Injector getInjector() {
        return injector;
    }

    public static void setInjector(Injector i) {
        injector = i;
    }
    
    /**
     * Unlike getDialog, yields null rather than failing when no injector exists.
     */
    public static  <T> T getInstance( Class<T> classs)
    {
        if(injector!=null)
        {
            return injector.getInstance(classs);
        }
        
        return null;
    }
    
    public static  <T> T getDialog( Class<T> classs, final JFrame parent)
    {
        Module newMod = new AbstractModule() {
            
            @Override
            protected void configure() {
                bind(JFrame.class).toInstance(parent);
            }
        };
        
        // The child keeps all parent bindings and adds only JFrame, so a JFrame dependency of
        // classs resolves to parent.
        Injector newInjector = injector.createChildInjector(newMod);
        
        return newInjector.getInstance(classs);
    }
     /**
      * Same as the JFrame overload but binds JDialog to parent.
      */
     public static  <T> T getDialog( Class<T> classs, final JDialog parent)
    {
        Module newMod = new AbstractModule() {
            
            @Override
            protected void configure() {
                bind(JDialog.class).toInstance(parent);
            }
        };
        
        Injector newInjector = injector.createChildInjector(newMod);
        
        return newInjector.getInstance(classs);
    }
    
    public static  String getConfigValue( String key )
    {
          // Resolves a String bound as @Named(key); Guice throws if the key is unbound.
          return injector.getInstance(Key.get(String.class,Names.named(key)));
       
    }
    
    /**
     * Each argument is followed by a space, e.g. println("a", 1) prints "a 1 "; null arguments
     * print as "null".
     */
    public static void println(Object ... args)
    {
        StringBuilder s= new StringBuilder();
        for(Object o : args)
        {
            s.append(o).append(' ');
        }
        System.out.println(s);
  
    }
   
}

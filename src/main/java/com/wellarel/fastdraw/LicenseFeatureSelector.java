/*
 * Chooses a Guice feature module from the license's product level, using FastDrawBasicModule for
 * BASIC and FastDrawProModule for every other level. It returns a child of the given injector with
 * that module's bindings added.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.license.License;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Module;

public class LicenseFeatureSelector 
  {
  public Injector getInjector(Injector injector, License license)
    {
    AbstractModule module =null;
    
    switch( license.getProductLevel() )
      {
      case BASIC:
        module = new FastDrawBasicModule();
        break;
        
      default:
        module = new FastDrawProModule();
        break;
      }
    
    injector = injector.createChildInjector(new Module [] { module } );

    return injector;
    }
  }

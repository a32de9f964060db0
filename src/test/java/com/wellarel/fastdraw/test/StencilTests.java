/*
 * Finds each concrete Stencil class in the stencil package and builds one instance of it through
 * its public (double, double) constructor at 0, 0. It then checks that the class also declares a
 * private no-argument constructor that runs without throwing.
 */
package com.wellarel.fastdraw.test;

import com.wellarel.fastdraw.stencil.Stencil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/*
 * These test require that all stencil subclasses have a private empty constructor.
 */

public class StencilTests
	{
	@DataProvider
	public Iterator<Object[]> allStencilClasses() throws ClassNotFoundException
		{
		List<Class> classes = Util.getClassesForPackage("com.wellarel.fastdraw.stencil");

		List<Object[]> objArys = new ArrayList<Object[]>();
		for(Class c : classes)
			{
			// Abstract and anonymous classes are skipped, so Stencil itself is included only if it
			// is concrete.
			if(Stencil.class.isAssignableFrom(c) &&
			   !Modifier.isAbstract(c.getModifiers()) &&
			   !c.isAnonymousClass())
				objArys.add(new Object[]{c});
			}

		return objArys.iterator();
		}

	@DataProvider
	public Iterator<Object[]> allStencilObjectsAtZero() throws ClassNotFoundException,
															   NoSuchMethodException,
															   InstantiationException,
															   IllegalAccessException,
															   InvocationTargetException
		{
		Iterator<Object[]> it = allStencilClasses();

		List<Object[]> stencils = new ArrayList<Object[]>(100);
		while(it.hasNext())
			{
			Object[] obj = it.next();
			Class clazz = (Class)obj[0];
			// getConstructor finds only public constructors, so a class without a public (double,
			// double) constructor makes this data provider throw; reflection unboxes the int
			// arguments 0 and widens them to double.
			Constructor ctor = clazz.getConstructor(double.class, double.class);
			Stencil st = (Stencil)ctor.newInstance(0, 0);
			stencils.add(new Object[1]);
			stencils.get(stencils.size() - 1)[0] = st;
			}
		return stencils.iterator();
		}

	// Check that there is a 0 arg constructor and
	// that it can be used without error.
	@Test(dataProvider = "allStencilObjectsAtZero")
	public void testPrivateZeroArgCtor(Stencil stencil) throws Exception
		{
		// getDeclaredConstructor matches a constructor of any access level and throws when the
		// class has no zero-argument constructor.
		Constructor ctor = stencil.getClass().getDeclaredConstructor();
		int mod = ctor.getModifiers();
		if(!Modifier.isPrivate(mod))
			{
			throw new Exception(stencil.getClass().getName() + " does not have a private zero arg constructor");
			}

		// Needed to invoke the private constructor through reflection.
		ctor.setAccessible(true);
		ctor.newInstance();
		System.out.println(stencil.getClass().getName());
		}
	}

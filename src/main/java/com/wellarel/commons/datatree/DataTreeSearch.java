/*
 * Collects matches from a recursive depth-first walk of a DataTree into the public result list
 * during construction. In key mode it gathers each nested subtree whose name equals the search
 * value. In value mode it gathers the tree that directly holds an item with equal data.
 */
package com.wellarel.commons.datatree;

import java.util.ArrayList;
import java.util.Iterator;

public class DataTreeSearch
{
	public ArrayList<DataTree> result = new ArrayList<DataTree>();

	private void doSearch(DataTree start, Object searchValue, boolean searchKey)
	{
		Iterator it = start.iterator();
		while (it.hasNext())
		{
			Object o = it.next();
			if (o instanceof DataTree)
			{
				DataTree dt = (DataTree) o;
				if (searchKey)
				{
					if (dt.getName().equals(searchValue))
					{
						result.add(dt);
					}
				}
				doSearch(dt, searchValue, searchKey);
			}
			else
			{
				Item dti = (Item) o;
				if (!searchKey && searchValue.equals(dti.data))
				{
					// A tree holding several matching items is added once per match.
					result.add(start);
				}
			}
		}
	}

	DataTreeSearch(DataTree start, Object searchValue)
	{
		doSearch(start, searchValue, false);
	}

	DataTreeSearch(DataTree start, Object searchValue, boolean searchKey)
	{
		doSearch(start, searchValue, searchKey);
	}
}

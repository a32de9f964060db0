/*
 * Unchecked exception adding no members; callers need no throws clauses.
 */
package com.wellarel.fastdraw.util;

public class CancelledException extends RuntimeException
{
    
}

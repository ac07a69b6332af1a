/*
 * Empty interface with no methods; ThreadBase implements it.
 */
package kr.co.lorrelio.whiteday.threads;

public interface ThreadMethods {
}

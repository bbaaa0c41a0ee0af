/* Stand-in for the host platform (kd.bos): the time service handed to permission filters. */
package kd.bos.time;

public class TimeService {
}

/* Stand-in for the host platform (kd.bos): the user service handed to permission filters. */
package kd.bos.servicehelper.user;

public class UserService {
}

/*
 * Plain holder for a service call's status, code, data, user id, email and access token. Code
 * starts at -1 until it is assigned.
 */
package pl.norvoria.models;

public class ServiceResult {
    public String Status;
    public Integer Code = -1;
    public String Data;
    public String UserId;
    public String Email;
    public String AccessToken;
}

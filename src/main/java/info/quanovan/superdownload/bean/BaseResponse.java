package info.quanovan.superdownload.bean;

/**
 * Plain answer of the app server, e.g. to submitError, or the body of a 406.
 */
public class BaseResponse {
    private String msg;

    public String getMsg() {
        return msg;
    }
}

package xyz.talsadex.netlib.http;

import java.util.HashMap;
import java.util.List;

import xyz.talsadex.netlib.KeyValuePair;

/**
 * {@link #requestWithBody}和{@link #requestWithForm}的区别在于
 * 发送请求的POST请求会不同，前者表单格式为"application/json; charset=utf-8"，内容作为POST请求的body，
 * 后者表单格式为"application/x-www-form-urlencoded"，内容作为POST请求的form data
 * */
public interface HttpRequest {
    /**
     * 以表单形式发送http请求
     * @param method Method
     * @param url 地址
     * @param headers HTTP包的请求头
     * @param form 表单内容
     * @return Response
     * */
    HttpResponse<byte[]> requestWithForm(int method, String url, HashMap<String , String> headers, List<KeyValuePair<String , String>> form);

    /**
     * 以body形式发送http请求
     * @param method Method
     * @param url 地址
     * @param headers HTTP包的请求头
     * @param body 内容
     * @return Response
     * */
    HttpResponse<byte[]> requestWithBody(int method, String url, HashMap<String , String> headers, String body);

}

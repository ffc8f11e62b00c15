package com.elbezo.dd.stub;

/**
 * One path of the backend stand-in: answers a call, usually with a JSON object (any fastjson
 * value), or with raw bytes (an Image).
 */
public interface Route {

	Object answer(Call call) throws Exception;
}

// Stand-in for Umeng update's UpdateResponse (the stand-in never has an update to describe).
package com.umeng.update;

public class UpdateResponse {
}

/* Stand-in for the Umeng update SDK's update description (not served by any registry): the stand-in agent never finds an update, so no instance is ever made. */
package com.umeng.update;

public class UpdateResponse {
}

// Stand-in for the Getui SDK's GTCmdMessage: the result of a push command (the stand-in issues none).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}

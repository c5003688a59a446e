// Stand-in for the mini-app container's load result (outside code that no registry serves): the outcome of an app load.
package com.alibaba.ariver.app.api;

public class AppLoadResult {
}

// Stand-in for the TV control SDK: what a TV answers when it can't do a command.
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}

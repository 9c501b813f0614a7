/*
 * Three callbacks, each receiving an int request id to accept, reject or cancel.
 */
package com.dalvetia.driver.interfaces;

public interface ScheduleInterface
{
        public void acceptRequest(int requestId);
        public void rejectRequest(int requestId);
        public void cancelRequest(int requestId);
}

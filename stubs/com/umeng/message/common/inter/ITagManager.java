// Stand-in for the Umeng push SDK, which no registry serves (see README).
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        private final String text;

        public Result(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}

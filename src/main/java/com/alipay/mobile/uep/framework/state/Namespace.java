/*
 * Defines the keys StateStore uses to group its states, together with a contains test that decides
 * which groups clearState reaches. Operator namespaces match by uid, and the window and keyed
 * variants also require equal window or key. Object namespaces match by an int, and the void
 * namespace matches only itself. A chained namespace links one namespace to a parent chain; its
 * equality and hash cover the whole chain, while contains succeeds when any element of the chain
 * equals the target.
 */
package com.alipay.mobile.uep.framework.state;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.window.Window;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface Namespace {

    /**
     * In the classes below, every leaf type answers with its own equals, and ChainedNamespace
     * walks its chain comparing each element with equals.
     */
    boolean contains(Namespace namespace);

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    class OperatorNamespace implements Namespace {
        private String uid;

        public OperatorNamespace(String uid) {
            this.uid = uid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OperatorNamespace that = (OperatorNamespace) o;

            // Two operator namespaces match when their uids are equal, or when both are null.
            return uid != null ? uid.equals(that.uid) : that.uid == null;

        }

        @Override
        public int hashCode() {
            return uid != null ? uid.hashCode() : 0;
        }

        @Override
        public boolean contains(Namespace target) {
           // WindowNamespace and KeyedNamespace inherit this method, so for them contains runs
           // their overridden equals and also requires the same window or key.
           return this.equals(target);
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    class WindowNamespace extends Namespace.OperatorNamespace {

        private Window window;

        public WindowNamespace(String uid, Window window) {
            super(uid);
            this.window = window;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The exact class check means a WindowNamespace never equals a plain OperatorNamespace
            // or a KeyedNamespace, even when they share a uid.
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            WindowNamespace that = (WindowNamespace) o;

            return window != null ? window.equals(that.window) : that.window == null;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Combines uid and window hashes: for a uid hash of 5 and a window hash of 7 the
            // result is 31 * 5 + 7 = 162; a null window adds 0.
            result = 31 * result + (window != null ? window.hashCode() : 0);
            return result;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    class KeyedNamespace<KEY> extends Namespace.OperatorNamespace {

        private KEY key;

        public KeyedNamespace(String uid, KEY key) {
            super(uid);
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            KeyedNamespace<?> that = (KeyedNamespace<?>) o;

            return key != null ? key.equals(that.key) : that.key == null;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (key != null ? key.hashCode() : 0);
            return result;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    class ObjectNamespace implements Namespace {

        /**
         * The int is both the identity and the hash code, so two ObjectNamespace instances built
         * from the same value are equal and share a state group.
         */
        private int hashValue;

        public ObjectNamespace(int value) {
            this.hashValue = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ObjectNamespace that = (ObjectNamespace) o;

            return hashValue == that.hashValue;

        }

        @Override
        public int hashCode() {
            return hashValue;
        }

        @Override
        public boolean contains(Namespace target) {
            return this.equals(target);
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    class ChainedNamespace implements Namespace {

        /**
         * Null at the first node of a chain. chain() never changes an existing node; it returns a
         * new node whose parent is this one.
         */
        private ChainedNamespace parent;

        private Namespace currentNamespace;

        public ChainedNamespace(Namespace currentNamespace) {
            this.currentNamespace = currentNamespace;
        }

        /**
         * Example: new ChainedNamespace(a).chain(b) returns a node holding b whose parent holds a;
         * that node contains both a and b.
         */
        public ChainedNamespace chain(Namespace namespace) {
            ChainedNamespace newNs = new ChainedNamespace(namespace);
            newNs.parent = this;
            return newNs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ChainedNamespace that = (ChainedNamespace) o;

            // Equality compares the current element and then the parents recursively, so two
            // chains with the same head but different ancestors are unequal.
            if (currentNamespace != null ? !currentNamespace.equals(that.currentNamespace) : that.currentNamespace != null)
                return false;
            return parent != null ? parent.equals(that.parent) : that.parent == null;

        }

        @Override
        public int hashCode() {
            // The hash folds in the parent's hash recursively, so it covers every element of the
            // chain.
            int result = currentNamespace != null ? currentNamespace.hashCode() : 0;
            result = 31 * result + (parent != null ? parent.hashCode() : 0);
            return result;
        }

        @Override
        public boolean contains(Namespace target) {

            // A null target yields false. Each element is tested with equals rather than its own
            // contains, so a chained target only matches an element that is an equal chain.
            boolean contain = false;
            if(null != target) {
                if (null != currentNamespace && currentNamespace.equals(target)) {
                    contain = true;
                } else if (null != parent) {
                    contain = parent.contains(target);
                }
            }

            return contain;
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    class VoidNamespace implements Namespace {

        @Override
        public int hashCode() {
            // A constant hash is consistent with identity equality, since only the same instance
            // can be equal.
            return 99;
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this;
        }

        @Override
        public boolean contains(Namespace target) {
            return this.equals(target);
        }
    }

    /**
     * Shared constant; as an interface field it is implicitly public, static and final, and since
     * equality is by identity only this instance matches itself.
     */
    Namespace Void = new Namespace.VoidNamespace();

}

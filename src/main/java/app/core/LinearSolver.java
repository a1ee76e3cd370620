/*
 * Records layout variables, each tied to the owner object it was created for. Every
 * createObjectVariable call adds a new variable, so the same anchor passed twice gets two separate
 * entries.
 */
package app.core;

import java.util.ArrayList;

/** The layout solver's variables; an equality fixes a variable to a value. */
public final class LinearSolver {
    public final ArrayList<Variable> variables = new ArrayList<>();

    public static final class Variable {
        public final Object owner;
        public int value;
        public boolean fixed;

        public Variable(Object owner) {
            this.owner = owner;
        }
    }

    public Variable createObjectVariable(Object anchor) {
        Variable variable = new Variable(anchor);
        variables.add(variable);
        return variable;
    }

    /**
     * Each call overwrites the value. fixed stays true once it is set.
     */
    public void addEquality(Variable variable, int value) {
        variable.value = value;
        variable.fixed = true;
    }
}

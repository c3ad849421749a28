/*
 * Matches a provided value against a configured argument, either by case-insensitive literal
 * equality or, when the argument compiles as a regular expression, by a full-string regex match.
 */
package de.soldevik.rewards.api.trigger;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TriggerArgument {
    private String rawArgument;
    private Pattern pattern;

    public TriggerArgument(String argumentString) {
        this.rawArgument = argumentString;
        try {
            // An argument that fails to compile, such as "[abc", keeps pattern null and so only
            // ever matches literally.
            this.pattern = Pattern.compile(argumentString);
        } catch (PatternSyntaxException ignored) {
        }
    }

    public boolean matches(String providedValue) {
        if (providedValue.equalsIgnoreCase(rawArgument)) {
            return true;
        }
        // The regex must cover the whole value and is case-sensitive, so "zombie|skeleton" matches
        // "skeleton" but not "ZOMBIE".
        return isRegex() && pattern.matcher(providedValue).matches();
    }

    public Pattern getPattern() {
        return pattern;
    }

    public boolean isRegex() {
        return pattern != null;
    }

    public String getRawArgument() {
        return rawArgument;
    }

    @Override
    public String toString() {
        return "TriggerArgument{" +
                "rawArgument='" + rawArgument + '\'' +
                ", pattern=" + pattern +
                '}';
    }
}

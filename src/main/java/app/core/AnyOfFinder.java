/*
 * Implements a two-argument function: given a char sequence and a start index, it finds the
 * earliest position where any listed delimiter matches. It returns a ValuePair of that index and
 * the matched delimiter's length, or null when nothing matches. A single delimiter searched
 * without ignoring case goes straight to StringSearch.indexOf. Otherwise every position from the
 * clamped start up to the range end is tested against each delimiter in list order, so at any one
 * position the first listed delimiter that matches wins.
 */
package app.core;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Finds the first of the delimiters that occurs in a char sequence at or after a start index.
 * Returns the index of the match and the length of the matched delimiter, or null.
 */
public final class AnyOfFinder extends LambdaBase implements TwoArgFunction {

    /**
     * Each element is cast to String as it is used. List order decides ties between delimiters
     * that match at the same position.
     */
    public final List delimiters;
    public final boolean ignoreCase;

    public AnyOfFinder(List delimiters, boolean ignoreCase) {
        super(2);
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public final Object invoke(Object receiverArg, Object startArg) {
        CharSequence receiver = (CharSequence) receiverArg;
        int startIndex = ((Number) startArg).intValue();
        Checks.checkParameter(receiver, "$this$$receiver");
        ValuePair result = null;
        List delimiters = this.delimiters;
        boolean ignoreCase = this.ignoreCase;
        ValuePair match;
        search: {
            if (!ignoreCase && delimiters.size() == 1) {
                int size = delimiters.size();
                if (size == 0) {
                    throw new NoSuchElementException("List is empty.");
                }
                if (size != 1) {
                    throw new IllegalArgumentException("List has more than one element.");
                }
                String delimiter = (String) delimiters.get(0);
                // A negative index from indexOf is taken as no occurrence. This fast path passes
                // the start index on without clamping it.
                int index = StringSearch.indexOf(receiver, delimiter, startIndex, false, 4);
                if (index >= 0) {
                    match = new ValuePair(index, delimiter);
                } else {
                    match = null;
                }
            } else {
                // A negative start is clamped, so -3 is searched from 0.
                startIndex = startIndex < 0 ? 0 : startIndex;
                // Positions from startIndex through range.last are tested. If startIndex is past
                // last, nothing is scanned and the result is null.
                Progression range = new IntInterval(startIndex, receiver.length(), 1);
                int last = range.last;
                // String receivers are tested with regionMatches and other CharSequences with
                // regionMatchesImpl. Apart from that, the two loops run the same way.
                if (receiver instanceof String) {
                    if (startIndex <= last) {
                        while (true) {
                            Iterator iterator = delimiters.iterator();
                            Object found;
                            String candidate;
                            String text;
                            // The do-while stops at the first delimiter that matches at
                            // startIndex. If the iterator runs out first, found is null.
                            do {
                                if (!iterator.hasNext()) {
                                    found = null;
                                    break;
                                }
                                found = iterator.next();
                                candidate = (String) found;
                                text = (String) receiver;
                            } while (!StringSearch.regionMatches(0, startIndex, candidate.length(), candidate, text, ignoreCase));
                            String delimiter = (String) found;
                            if (delimiter != null) {
                                match = new ValuePair(startIndex, delimiter);
                                break search;
                            }
                            // The loop ends after position last has been tested, so it always
                            // terminates.
                            if (startIndex == last) {
                                break;
                            }
                            startIndex++;
                        }
                        match = null;
                    } else {
                        match = null;
                    }
                } else if (startIndex <= last) {
                    while (true) {
                        Iterator iterator = delimiters.iterator();
                        Object found;
                        String candidate;
                        do {
                            if (!iterator.hasNext()) {
                                found = null;
                                break;
                            }
                            found = iterator.next();
                            candidate = (String) found;
                        } while (!StringSearch.regionMatchesImpl(candidate, receiver, startIndex, candidate.length(), ignoreCase));
                        String delimiter = (String) found;
                        if (delimiter != null) {
                            match = new ValuePair(startIndex, delimiter);
                            break search;
                        }
                        if (startIndex == last) {
                            break;
                        }
                        startIndex++;
                    }
                    match = null;
                } else {
                    match = null;
                }
            }
        }
        // Turns (index, delimiter) into (index, length). For receiver "a,b;c" with delimiters
        // [";", ","] and start 0, position 1 matches "," and the result is (1, 1).
        if (match != null) {
            Integer length = ((String) match.second).length();
            result = new ValuePair(match.first, length);
        }
        return result;
    }
}

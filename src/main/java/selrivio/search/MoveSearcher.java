package selrivio.search;

import com.dalnovia.selrivio.model.Move;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MoveSearcher {

    private BoardState rootBoard, searchBoard;
    private Map cache;
    
    private Move bestMove;
    private int bestScore;
    private boolean aborted;
    private MoveEvaluator evaluator;
    private int cacheHits= 0;
    private long startTime;

    public MoveSearcher(BoardState boardState) {
        this.rootBoard = boardState;
        this.evaluator = new HeuristicEvaluator();
        cache = new HashMap();
        aborted = false;
        searchBoard = null;
        startTime = 0;
        bestMove = null;
        bestScore = -1001;
    }

    /**
     * Negamax alpha-beta search with a transposition cache. Returns 10000 when
     * the time is up or the search was aborted.
     */
    private int search(int lowerCap, int upperCap,
            int currentPly, int maxPly, int millis) {
        // Time check, or abort requested
        if (System.currentTimeMillis() - startTime > millis && bestMove != null || aborted == true) {
            aborted = false;
            return 10000;
        }

        // Check if we've already searched
        SearchResult cached = (SearchResult) cache.get(searchBoard.getHash());
        if (cached != null && cached.getDepth() >= maxPly) {
            cacheHits++;
            // Narrow the bounds with the cached score if it is a bound
            if (cached.isLowerBound()) {
                lowerCap = Math.max(lowerCap, cached.getScore());
            }
            if (cached.isUpperBound()) {
                upperCap = Math.min(upperCap, cached.getScore());
            }
            // Return the cached score if we're either at an exact node, or the
            // bounds have crossed (lowerCap >= upperCap).
            if (!(cached.isUpperBound() || cached.isLowerBound()) || lowerCap >= upperCap) {
                if (currentPly == 0) { // root node
                    bestMove = cached.getBestMove();
                    bestScore = cached.getScore();
                }
                return cached.getScore();
            }
        }
        
        // Depth cap... all leaf nodes are evaluated
        List moves = searchBoard.legalMoves(evaluator);
        if ((searchBoard.getCapturedByCurrent()) >= 3 && !moves.isEmpty()) {
            if (maxPly == 0) {
                return evaluatePosition();
            } else {
                Move bestMove = null;
                int maxScore = -1001;
                Iterator moveit = moves.iterator();
                while (moveit.hasNext()) {
                    Move move = (Move) moveit.next();
                    searchBoard.doMove(move);
                    // Search the reply within the negated window [-upperCap, -lowerCap]
                    int curScore = -(search(-upperCap, -lowerCap, currentPly + 1, maxPly - 1, millis));
                    searchBoard.undoMove(move);
                    // The search was abandoned, pass it up
                    if (Math.abs(curScore) == 10000) {
                        return 10000;
                    }
                    if (curScore > maxScore) {
                        maxScore = curScore;
                        bestMove = move;
                    }
                    if (curScore > lowerCap) {
                        // Raise the lower bound
                        if (currentPly == 0) {
                            this.bestMove = move;
                            bestScore = curScore;
                        }
                        lowerCap = curScore;
                    }
                    if (lowerCap >= upperCap) {
                        break;
                    }
                }
                SearchResult result = new SearchResult(
                        maxScore, maxPly, bestMove, lowerCap >= upperCap, maxScore < lowerCap);
                cache.put(searchBoard.getHash(), result);
                return maxScore;
            }
        }
        // Game already reaches terminal node. Suppress such move
        return -1000;
    }

    private int evaluatePosition() {
        // Higher score value is more favorable to the player to move.
        // Weights: piece count 10, complete mills 8, empty neighbouring points 2
        return (searchBoard.getCapturedByCurrent() - searchBoard.getCapturedByOpponent()) * 10
                + (countOpenMillSpots(searchBoard.getTurn()) - countOpenMillSpots(searchBoard.getOpponent())) * 2
                + (countMills(searchBoard.getTurn()) - countMills(searchBoard.getOpponent())) * 8;
    }

    private int countOpenMillSpots(int player) {
        int count = 0;

        // Count empty points next to the player's pieces
        for (int i = 0; i < 24; i++) {
            if (searchBoard.getPiece(i) == player + 1) {
                for (Integer adj : (List<Integer>) searchBoard.adjacency.get(i)) {
                    if (searchBoard.getPiece(adj) == BoardState.EMPTY) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    private int countMills(int player) {
        int count = 0;

        // Count complete mills of the player
        OUTER:
        for (List<Integer> lst : (List<List<Integer>>) searchBoard.millLines) {
            for (Integer mill : lst) {
                if (searchBoard.getPiece(mill) != (player + 1)) {
                    continue OUTER;
                }
            }
            count++;
        }

        return count;
    }

    /**
     * Pick a move randomly from a set of legal moves
     */
    public Move randomMove() {
        List moves = rootBoard.legalMoves(evaluator);
        if (moves != null && moves.size() > 0) {
            SecureRandom sr = new SecureRandom();
            int idx = sr.nextInt(moves.size());
            if (idx < 0) {
                return (Move) moves.get(0);
            } else if (idx >= moves.size()) {
                return (Move) moves.get(moves.size() - 1);
            } else {
                return (Move) moves.get(idx);
            }

        } else {
            return null;
        }
    }

    public Move pickDifferentMove(Move move) {
        List moves = rootBoard.legalMoves(evaluator);
        if (moves != null && moves.size() > 0) {
            for (Move newMove : (List<Move>) moves) {
                if (newMove.getFromPosition() == move.getFromPosition()
                        || newMove.getToPosition() == move.getToPosition()) {
                    continue;
                }
                return newMove;
            }
            return move;
        } else {
            return null;
        }
    }

    /**
     * Attempt to find the best move within the given time, in milliseconds.
     * It returns the best move if all options are exhausted before allotted
     * time is reached.
     */
    public Move findBestMove(int maxPly, int millis) {
        aborted = false;
        bestMove = null;
        startTime = System.currentTimeMillis();
        searchBoard = new BoardState(this.rootBoard);

        int previousScore = -1001;
        bestScore = -1001;
        Move iteratedBestMove = bestMove;
        // Iterative deepening
        int level = Math.min(2, maxPly);
        while (level <= maxPly) {
            int curScore = search(-1001, 1001, 0, level, millis);
            if (Math.abs(curScore) != 10000) {
                iteratedBestMove = bestMove;
                previousScore = curScore;
                level+= 2; // deepening by 2 levels at a time, turn-full
            } else {
                // Time is up and current search operation is not finished, fall back to last best move
                if (bestScore <= previousScore) {
                    bestMove = iteratedBestMove;
                    bestScore = previousScore;
                }
                break;
            }
        }
        if (bestMove != null) {
            return bestMove;
        }
        // Fall back if everything else fails
        List moves = rootBoard.legalMoves(evaluator);
        if (moves != null && moves.size() > 0) {
            // Choose a random move for the player
            SecureRandom sr = new SecureRandom();
            return (Move) moves.get(sr.nextInt(moves.size()));
        } else {
            return null;
        }
    }
}

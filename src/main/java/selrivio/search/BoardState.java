/*
 * Holds a 24-point mill board for two players and generates, applies and reverts moves on it,
 * keeping an incremental base-3 hash in step. The constructor picks one of two table sets by
 * variant. positions stores 0 for empty and owner+1 for a piece, and handCounts and capturedCounts
 * are indexed by player 0 or 1. legalMoves walks the current phase and uses formsMill and
 * collectMoves to expand each mill move into one move per takeable piece, ordering the results
 * through ScoredMove in a TreeSet. doMove and undoMove must be called in matching pairs, since
 * both edit the same arrays and hash and flip turn through updateHash.
 */
package selrivio.search;

import com.dalnovia.selrivio.model.Move;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class BoardState {

    // neighbours of each point for the 12-piece variant
    private static final Integer[][] ADJACENCY_ROWS = {
        {1, 3, 9}, {0, 2, 4}, {1, 5, 14},
        {0, 4, 10, 6}, {1, 3, 5, 7}, {2, 4, 8, 13},
        {3, 7, 11}, {4, 6, 8}, {5, 7, 12},
        {0, 10, 21}, {3, 9, 11, 18}, {6, 10, 15},
        {8, 13, 17}, {5, 12, 14, 20}, {2, 13, 23},
        {11, 16, 18}, {15, 17, 19}, {12, 16, 20},
        {10, 19, 21, 15}, {16, 18, 20, 22}, {13, 17, 19, 23},
        {9, 18, 22}, {19, 21, 23}, {14, 20, 22}
    };

    // mills for the 12-piece variant
    private static final Integer[][] MILL_ROWS = {
        {0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 10, 11},
        {12, 13, 14}, {15, 16, 17}, {18, 19, 20}, {21, 22, 23},
        {0, 9, 21}, {3, 10, 18}, {6, 11, 15}, {1, 4, 7},
        {16, 19, 22}, {8, 12, 17}, {5, 13, 20}, {2, 14, 23},
        // extra mills of this variant
        {0, 3, 6}, {2, 5, 8}, {15, 18, 21}, {17, 20, 23},};

    // neighbours of each point for the 9-piece variant
    private static final Integer[][] JUMP_ROWS = {
        {1, 9}, {0, 2, 4}, {1, 14},
        {4, 10}, {1, 3, 5, 7}, {4, 13},
        {7, 11}, {4, 6, 8}, {7, 12},
        {0, 10, 21}, {3, 9, 11, 18}, {6, 10, 15},
        {8, 13, 17}, {5, 12, 14, 20}, {2, 13, 23},
        {11, 16}, {15, 17, 19}, {12, 16},
        {10, 19}, {16, 18, 20, 22}, {13, 19},
        {9, 22}, {19, 21, 23}, {14, 22}
    };

    // mills for the 9-piece variant
    private static final Integer[][] MILL_ROWS_SMALL = {
        {0, 1, 2},
        {3, 4, 5}, {6, 7, 8}, {9, 10, 11},
        {12, 13, 14}, {15, 16, 17}, {18, 19, 20}, {21, 22, 23},
        {0, 9, 21}, {3, 10, 18}, {6, 11, 15}, {1, 4, 7},
        {16, 19, 22}, {8, 12, 17}, {5, 13, 20}, {2, 14, 23}
    };

    /**
     * Unmodifiable neighbour lists built from ADJACENCY_ROWS; entry i holds the neighbours of
     * point i.
     */
    private static final List adjacencyList;

    /**
     * Unmodifiable mill lines built from MILL_ROWS, including the four extra lines.
     */
    private static final List millLinesList;

    /**
     * Unmodifiable neighbour lists built from JUMP_ROWS, used by the 9-piece variant.
     */
    private static final List jumpList;

    /**
     * Unmodifiable mill lines built from MILL_ROWS_SMALL.
     */
    private static final List millLinesListSmall;

    static final int EMPTY = 0; // an unoccupied point
    public static final int GRAVEYARD = -1; // no position: a piece from the hand, or no piece taken
    /**
     * One entry per point 0..23, holding EMPTY or owner+1, so player 0 shows as 1 and player 1 as
     * 2.
     */
    private int[] positions;
    /**
     * A value of 1 selects the 9-piece tables; any other value selects the 12-piece tables.
     */
    private int variant;
    private boolean flying;
    private int piecesPerPlayer;
    /**
     * turn is 0 or 1. handCounts holds the pieces not yet placed for each player. capturedCounts
     * starts at piecesPerPlayer and doMove lowers the taken side's entry, so it counts that side's
     * pieces still in play.
     */
    private int turn, handCounts[], capturedCounts[];
    /**
     * Sum of positions[i]*3^i over points 0..23, plus a turn term on 3^24 moved by updateHash,
     * plus the number of pieces placed so far times 3^25; every board change adjusts it in place
     * rather than recomputing it.
     */
    private long hash;
    /**
     * Holds 3^0 up to 3^63; this class reads only indices 0..25.
     */
    private static long[] powersOfThree;

    static {
        // Wrap the tables as unmodifiable lists
        List adjacencyBuilder = new ArrayList();
        for (int i = 0, cnt = ADJACENCY_ROWS.length; i < cnt; i++) {
            // Arrays.asList over an Integer[] keeps each row as boxed points, so contains(int) in
            // formsMill and millLineOf matches by value after autoboxing.
            adjacencyBuilder.add(Collections.unmodifiableList(Arrays.asList(ADJACENCY_ROWS[i])));
        }
        adjacencyList = Collections.unmodifiableList(adjacencyBuilder);

        List millLinesBuilder = new ArrayList();
        for (Integer[] row : MILL_ROWS) {
            millLinesBuilder.add(Collections.unmodifiableList(Arrays.asList(row)));
        }
        millLinesList = Collections.unmodifiableList(millLinesBuilder);

        List jumpBuilder = new ArrayList();
        for (Integer[] row : JUMP_ROWS) {
            jumpBuilder.add(Collections.unmodifiableList(Arrays.asList(row)));
        }
        jumpList = Collections.unmodifiableList(jumpBuilder);

        List millLinesSmallBuilder = new ArrayList();
        for (Integer[] row : MILL_ROWS_SMALL) {
            millLinesSmallBuilder.add(Collections.unmodifiableList(Arrays.asList(row)));
        }
        millLinesListSmall = Collections.unmodifiableList(millLinesSmallBuilder);

        // powers of three from 3^0 to 3^63, used for hashing
        powersOfThree = new long[64];
        // Each entry triples the one before it, giving 1, 3, 9, 27 and so on.
        powersOfThree[0] = 1;
        for (int i = 1; i < powersOfThree.length; i++) {
            powersOfThree[i] = 3 * powersOfThree[i - 1];
        }
    }
    // Tables of this board's variant
    List adjacency, millLines;

    /**
     * turn is the player to move first (0 or 1) and size is the variant; the board starts empty
     * with every piece in hand.
     */
    public BoardState(int turn, int size, boolean flyingAllowed) {
        positions = new int[24];
        variant = size;
        flying = flyingAllowed;
        if (variant == 1) { // 9-piece
            adjacency = jumpList;
            millLines = millLinesListSmall;
            piecesPerPlayer = 9;
        } else { // 12-piece
            adjacency = adjacencyList;
            millLines = millLinesList;
            piecesPerPlayer = 12;
        }
        // Clear the board
        for (int i = 0; i < positions.length; i++) {
            positions[i] = EMPTY;
        }
        this.turn = turn;
        // Initialize referenced resources
        handCounts = new int[2];
        handCounts[1] = piecesPerPlayer;
        handCounts[0] = piecesPerPlayer;
        // capturedCounts also starts full and only goes down as pieces are taken, so a value of 3
        // means that player has three pieces left.
        capturedCounts = new int[2];
        capturedCounts[1] = piecesPerPlayer;
        capturedCounts[0] = piecesPerPlayer;
        // No hashing for game start default case
        hash = 0;
    }

    /**
     * Flips turn and moves the turn term of the hash with it: from turn 0 the hash gains 3^24, and
     * from turn 1 it loses 3^24. doMove calls it last and undoMove first, so turn is the mover
     * whenever pieces are placed or restored.
     */
    private void updateHash() {
        this.hash -= this.turn * powersOfThree[24]; // substract turn
        // Alternating turns
        this.turn = this.getOpponent();
        this.hash += this.turn * powersOfThree[24];
    }

    /**
     * Expands a mill-forming move into one scored move per opponent piece it may take, each scored
     * separately by the evaluator.
     */
    private void collectMoves(SortedSet collector, Move currentMove, MoveEvaluator evaluator) {
        // if every opponent piece stands in a mill, any of them may be removed
        boolean allRemovable = allPiecesInMill(this.getOpponent());
        boolean collected = false;
        for (int i = 0; i < positions.length; i++) {
            // formsMill with GRAVEYARD as the source tests whether piece i already stands in a
            // complete mill of its owner.
            if ((positions[i] == this.getOpponent() + 1)
                    && (allRemovable || !formsMill(GRAVEYARD,  i, this.getOpponent()))) {
                // Removal of that piece
                Move actualMove = new Move(currentMove.getFromPosition(),
                        currentMove.getToPosition(), i);
                // Each generated move is evaluated
                collector.add(new ScoredMove(actualMove, evaluator.evaluate(this, actualMove)));
                collected = true;
            }
        }
        // with no opponent piece on the board the mill takes nothing, but the move stays legal
        if (!collected) {
            collector.add(new ScoredMove(currentMove, evaluator.evaluate(this, currentMove)));
        }
    }

    /**
     * The 3^25 term is the number of pieces placed so far, 2*piecesPerPlayer minus both hands;
     * with 9 per player and hands of 9 and 8 it is 18-17 = 1. The old term is removed before the
     * decrement and the new one added after it.
     */
    private void takeFromHand() {
        // Take a piece from a hand
        hash -= (piecesPerPlayer * 2 - handCounts[0] - handCounts[1])
                * powersOfThree[25];
        handCounts[turn]--;
        hash += (piecesPerPlayer * 2 - handCounts[0] - handCounts[1])
                * powersOfThree[25];
    }

    /**
     * Mirror of takeFromHand for undoMove; turn must already be back to the mover.
     */
    private void returnToHand() {
        // Return a piece to the current player's hand
        hash -= (piecesPerPlayer * 2 - handCounts[0] - handCounts[1])
                * powersOfThree[25];
        handCounts[this.turn]++;
        hash += (piecesPerPlayer * 2 - handCounts[0] - handCounts[1])
                * powersOfThree[25];
    }

    /**
     * Writes owner+1 and adds that value times 3^position to the hash; the point must be EMPTY
     * beforehand, or the hash would count the old piece as well.
     */
    private void placePiece(int boardPosition, int pieceOwner) {
        // Place or restore a piece on a board
        positions[boardPosition] = pieceOwner + 1;
        hash += positions[boardPosition] * powersOfThree[boardPosition];
    }

    /**
     * Removes the point's contribution before zeroing it, so an EMPTY point changes nothing.
     */
    private void clearPosition(int boardPosition) {
        // Clear a position on a board
        hash -= positions[boardPosition] * powersOfThree[boardPosition];
        positions[boardPosition] = EMPTY;
    }

    /**
     * Reverses doMove for the same move on the board doMove left behind; undos must come in
     * reverse order of the doMove calls.
     */
    public void undoMove(Move move) {
        // Switch back to the player who made the move
        updateHash();
        // Clear the ended position, moving back to starting position
        if (move.getFromPosition() == GRAVEYARD) {
            returnToHand();
        } else {
            // A board move returns the piece to its source, credited to the mover, who is turn
            // again after the flip.
            placePiece(move.getFromPosition(), this.turn);
        }
        // The target is cleared after the source is restored; any move that passes isValidMove has
        // a source and target that are different points.
        clearPosition(move.getToPosition());
        if (move.getPositionOfTakenPiece() != GRAVEYARD) {
            // The taken piece goes back to the opponent and the opponent's count rises again.
            placePiece(move.getPositionOfTakenPiece(), this.getOpponent());
            capturedCounts[this.getOpponent()]++;
        }
    }

    /**
     * True when each of owner's pieces sits in a complete mill of that owner; also true when owner
     * has no pieces on the board.
     */
    public boolean allPiecesInMill(int owner) {
        for (int i = 0; i < positions.length; i++) {
            if ((positions[i] == owner + 1) && !formsMill(GRAVEYARD, i, owner)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires exactly three pieces left and flying enabled.
     */
    public boolean canFlyNow() {
        return flying && this.getCapturedByCurrent() == 3;
    }

    /**
     * Tests whether owner would complete a mill at toPosition after leaving fromPosition, checking
     * every line through toPosition. Each point of the line must differ from fromPosition and be
     * either toPosition or already owner's. With line {0,1,2} and owner on 0 and 1, target 2 gives
     * true from GRAVEYARD but false for a move from 1 to 2, because point 1 is then vacated.
     */
    public boolean formsMill(int fromPosition, int toPosition, int owner) {
        int pieceOwner = owner + 1;
        for (Iterator it = millLines.iterator(); it.hasNext(); ) {
            List line = (List) it.next();
            if (line.contains(toPosition)) {
                boolean isMill = true;
                for (Iterator mit = line.iterator(); mit.hasNext(); ) {
                    Integer pos = (Integer) mit.next();
                    // the vacated point breaks the line; the target point counts as owned
                    isMill = isMill
                            && pos != fromPosition
                            && (pos == toPosition || positions[pos] == pieceOwner);
                }
                if (isMill) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Board, turn and placed-piece count folded into one long, as described at the hash field.
     */
    public long getHash() {
        return this.hash;
    }

    public int getTurn() {
        return this.turn;
    }

    /**
     * Maps 0 to 1 and 1 to 0.
     */
    public int getOpponent() {
        return (this.turn + 1) % 2;
    }

    /**
     * Returns EMPTY, 1 for player 0 or 2 for player 1; points outside 0..23 throw before reaching
     * the array.
     */
    public int getPiece(int boardPosition) {
        if (boardPosition < 0 || boardPosition >= 24) {
            throw new IllegalArgumentException();
        }
        return positions[boardPosition];
    }

    /**
     * Pieces still in play for the player to move, counting down from piecesPerPlayer.
     */
    public int getCapturedByCurrent() {
        return this.capturedCounts[this.turn];
    }

    public int getCapturedByOpponent() {
        return this.capturedCounts[this.getOpponent()];
    }

    public int getCapturedBy(int owner) {
        return this.capturedCounts[owner];
    }

    public int getPiecesPerPlayer() {
        return this.piecesPerPlayer;
    }

    public int getHandCount() {
        return handCounts[this.turn];
    }

    public int getHandCountFor(int owner) {
        return handCounts[owner];
    }

    /**
     * Lists the moves of the player to move for one phase. That is placing while the hand is
     * non-empty, otherwise flying when flying is on and three or fewer pieces remain, otherwise
     * stepping to neighbours. Moves are ordered by evaluator score, highest first. A null
     * evaluator gives every move a score of 0, so the order falls to the tie-break in ScoredMove.
     */
    public List legalMoves(MoveEvaluator evaluator) {
        if (evaluator == null) {
            // Without an evaluator every move scores the same
            evaluator = new MoveEvaluator() {
                @Override
                public int evaluate(BoardState boardState, Move move) {
                    return 0;
                }
            };
        }
        // A TreeSet keeps one entry per distinct comparison result, so the same move with the same
        // score is kept only once.
        TreeSet collector = new TreeSet();
        if (getHandCount() > 0) {
            // Placing: any empty position
            for (int i = 0; i < positions.length; i++) {
                if (positions[i] == EMPTY) {
                    Move move = new Move(i);
                    if (formsMill(GRAVEYARD, i, this.turn)) {
                        collectMoves(collector, move, evaluator);
                    } else {
                        collector.add(new ScoredMove(move, evaluator.evaluate(this, move)));
                    }
                }
            }
        } else if (getCapturedByCurrent() <= 3 && flying) {
            // Flying: any own piece to any empty position
            for (int from = 0; from < positions.length; from++) {
                // Every own piece is paired with every empty point, so n pieces and e empty points
                // give n*e base moves before mill expansion.
                if (positions[from] == this.turn + 1) {
                    for (int to = 0; to < positions.length; to++) {
                        if (positions[to] == EMPTY) {
                            Move move = new Move(from, to);
                            // from is passed so the vacated point cannot count toward the new
                            // mill.
                            if (formsMill(from, to, this.turn)) {
                                collectMoves(collector, move, evaluator);
                            } else {
                                collector.add(new ScoredMove(move, evaluator.evaluate(this, move)));
                            }
                        }
                    }
                }
            }
        } else {
            // Moving: own piece to an adjacent empty position
            for (int i = 0; i < positions.length; i++) {
                if (positions[i] == this.turn + 1) {
                    // Neighbours come from the variant's table; point 0 reaches 1, 3 and 9 with
                    // the 12-piece tables, but only 1 and 9 with the 9-piece tables.
                    for (Integer adjacent : (List<Integer>) adjacency.get(i)) {
                        if (positions[adjacent] == EMPTY) {
                            Move move = new Move(i, adjacent);
                            if (formsMill(i, adjacent, this.turn)) {
                                collectMoves(collector, move, evaluator);
                                // Skips the plain add, so a mill move appears only in its taking
                                // forms, or once unchanged when nothing can be taken.
                                continue;
                            }
                            collector.add(new ScoredMove(move, evaluator.evaluate(this, move)));
                        }
                    }
                }
            }
        }
        // Drops the scores and keeps the TreeSet order.
        List moves = new ArrayList();
        Iterator it = collector.iterator();
        while (it.hasNext()) {
            moves.add(((ScoredMove) it.next()).getMove());
        }
        return moves;
    }

    /**
     * Copies the board for independent play: the arrays are cloned so doMove on the copy leaves
     * the source untouched, while the unmodifiable tables are shared.
     */
    public BoardState(BoardState board) {
        positions = (int[]) board.positions.clone();
        this.turn = board.turn;
        this.variant = board.variant;
        this.flying = board.flying;
        this.piecesPerPlayer = board.piecesPerPlayer;
        this.adjacency = board.adjacency;
        this.millLines = board.millLines;
        this.handCounts = (int[]) board.handCounts.clone();
        this.capturedCounts = (int[]) board.capturedCounts.clone();
        this.hash = board.hash;
    }

    /**
     * Pairs a move with its evaluator score so that legalMoves can order moves in a TreeSet.
     */
    private static final class ScoredMove implements Comparable {

        public ScoredMove(Move perMove, int ascore) {
            move = perMove;
            score = ascore;
        }

        /**
         * Orders by score descending, then by Move.hashCode, then by source, target and taken
         * point ascending; it returns 0 only when all of these match.
         */
        public int compareByScore(ScoredMove othr) {
            // Greater first
            if (this.score > othr.score) {
                return -1;
            } else if (this.score < othr.score) {
                return 1;
            }
            if (this.move.hashCode() < othr.move.hashCode()) {
                return -1;
            }
            if (this.move.hashCode() > othr.move.hashCode()) {
                return 1;
            }
            // Point values lie in -1..23, so these differences cannot overflow.
            if ((this.move.getFromPosition() - othr.move.getFromPosition()) != 0) {
                return this.move.getFromPosition() - othr.move.getFromPosition();
            }
            if ((this.move.getToPosition() - othr.move.getToPosition()) != 0) {
                return this.move.getToPosition() - othr.move.getToPosition();
            }
            return (this.move.getPositionOfTakenPiece() - othr.move.getPositionOfTakenPiece() == 0) ? 0
                    : (this.move.getPositionOfTakenPiece() - othr.move.getPositionOfTakenPiece());
        }

        public Move getMove() {
            return move;
        }

        @Override
        public int compareTo(Object o) {
            return compareByScore((ScoredMove) o);
        }
        private Move move;
        private int score;

        /**
         * Compares the move through Move.equals, then the score.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            ScoredMove other = (ScoredMove) obj;
            if (this.move == null) {
                if (other.move != null) {
                    return false;
                }
            } else if (!this.move.equals(other.move)) {
                return false;
            }
            if (this.score != other.score) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + ((this.move == null) ? 0 : this.move.hashCode());
            result = 31 * result + this.score;
            return result;
        }
    }

    /**
     * Applies a move for the player to move. It lifts the piece from the hand or the source, sets
     * it on the target, removes any taken opponent piece and lowers that side's count, then passes
     * the turn. No rules are checked here; isValidMove holds them.
     */
    public void doMove(Move move) {
        // Pick a piece
        if (move.getFromPosition() == BoardState.GRAVEYARD) {
            takeFromHand();
        } else {
            clearPosition(move.getFromPosition());
        }
        // Place a piece
        placePiece(move.getToPosition(), this.turn);
        // Handle removal of piece
        if (move.getPositionOfTakenPiece() != GRAVEYARD) {
            clearPosition(move.getPositionOfTakenPiece());
            capturedCounts[this.getOpponent()]--;
        }
        // The flip comes last so that placePiece above still credits the mover.
        updateHash();
    }

    /**
     * Returns the first mill line, in table order, that contains the point, or null if none does.
     */
    public List millLineOf(int boardPosition) {
        for (List line : (List<List>) millLines) {
            if (line.contains(boardPosition)) {
                return line;
            }
        }
        return null;
    }

    /**
     * True when an occupied point is part of a complete mill of its owner, and false for EMPTY;
     * removablePositions and isValidMove treat true as protected.
     */
    public boolean isRemovable(int boardPosition) {
        int typeCheck = positions[boardPosition];
        if (typeCheck != EMPTY) {
            // Turns the stored owner+1 back into the owner index.
            typeCheck--;
            // True when the piece stands in a mill of its owner
            return formsMill(GRAVEYARD,  boardPosition, typeCheck);
        }
        return false;
    }

    /**
     * Opponent points the current player may take: those outside mills, or every opponent point
     * when each one is in a mill. The list is empty when the opponent has no pieces on the board.
     */
    public List removablePositions() {
        // If every opponent piece is in a mill, all of them may be removed
        boolean allRemovable = allPiecesInMill(this.getOpponent());
        List positionSeq = new ArrayList();
        for (int i = 0; i < positions.length; i++) {
            if ((positions[i] == this.getOpponent() + 1)
                    && (allRemovable || !isRemovable(i))) {
                positionSeq.add(i);
            }
        }
        return positionSeq;
    }

    /**
     * GRAVEYARD as the source means placing, which is allowed only while the hand holds pieces; a
     * board source must hold an own piece and the hand must be empty.
     */
    public boolean canMoveFrom(int sourcePosition) {
        if (sourcePosition != GRAVEYARD) {
            // Must be a piece of the current player
            int typeCheck = positions[sourcePosition];
            if (typeCheck - 1 != this.turn) {
                return false;
            }
            // Still unplaced pieces for the current player
            if (getHandCount() > 0) {
                return false;
            }
        } else if (getHandCount() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Empty points reachable from sourcePosition: every empty point when exactly three pieces
     * remain and flying is on, otherwise the empty neighbours. The owner of the source is not
     * checked.
     */
    public List emptyTargets(int sourcePosition) {
        if (getCapturedByCurrent() == 3 && flying) {
            // An 3-piece remaining player can jump to any empty position
            List emptyPositions = new ArrayList();
            for (int i = 0; i < positions.length; i++) {
                if (positions[i] == EMPTY) {
                    emptyPositions.add(i);
                }
            }
            return emptyPositions;
        }
        // Allow adjacent moves only from non-jumping player
        List moveables = new ArrayList();
        for (Integer adjacent : (List<Integer>) adjacency.get(sourcePosition)) {
            if (positions[adjacent] == EMPTY) {
                moveables.add(adjacent);
            }
        }
        return moveables;
    }

    /**
     * Checks a move for the player to move. The target must be empty, and the source must be the
     * hand or an own piece as the phase requires. The target must be a neighbour unless flying
     * applies. A taking move must form a mill and take an opponent piece that may be taken.
     */
    public boolean isValidMove(Move move) {
        if (positions[move.getToPosition()] != EMPTY) {
            // Must be empty
            return false;
        }
        if (move.getFromPosition() != GRAVEYARD) {
            if (positions[move.getFromPosition()] - 1 != this.turn) {
                return false;
            }
            // Flying here holds for three or fewer remaining pieces, as in legalMoves.
            if (getCapturedByCurrent() <= 3 && flying) {
                // A 3-piece remaining player can jump to any empty position
            } else {
                // Otherwise only moves to an adjacent position
                if (!((List) adjacency.get(move.getFromPosition())).contains(move.getToPosition())) {
                    return false;
                }
            }
            // Moving in a normal move time, all pieces of the current player
            // should be already placed
            if (getHandCount() > 0) {
                return false;
            }
        } else if (getHandCount() == 0) {
            return false;
        }
        // Check the piece to be taken, if any
        if (move.getPositionOfTakenPiece() != GRAVEYARD) {
            // Only a move that forms a mill takes a piece
            if (!formsMill(move.getFromPosition(), move.getToPosition(), this.turn)) {
                return false;
            }
            // The removed piece must belong to the opponent
            if (positions[move.getPositionOfTakenPiece()] - 1 != this.getOpponent()) {
                // An empty point (-1 after the subtraction) and the mover's own piece both fail
                // this test.
                return false;
            }
            // A piece in a mill may only be taken when all opponent pieces are in mills
            if (isRemovable(move.getPositionOfTakenPiece())) {
                if (!allPiecesInMill(this.getOpponent())) {
                    return false;
                }
            }
        }
        return true;
    }
}

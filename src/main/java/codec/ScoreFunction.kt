package codec

interface ScoreFunction {
    fun resolveStatus(o: Any?): Int
}
